/*
 * Maps a nullable Boolean onto AutoRequestConfig, with null becoming UNDEFINED.
 */
package com.fyber.fairbid

object TriStateUtils {

    fun fromBoolean(autoRequesting: Boolean?): AutoRequestConfig {
        return when (autoRequesting) {
            true -> AutoRequestConfig.TRUE
            false -> AutoRequestConfig.FALSE
            null -> AutoRequestConfig.UNDEFINED
        }
    }
}
