/*
 * Maps a nullable Boolean to 1 (true), 0 (false) or -1 (null).
 */
package com.fyber.fairbid

object BooleanUtils {
    @JvmStatic
    fun Boolean?.toTriState() = when {
        this == true -> 1
        this == false -> 0
        else -> -1
    }
}
