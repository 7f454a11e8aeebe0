/*
 * Holds an insertion-ordered map of any keys and values, alongside a clock helper.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Utils

internal class TimestampedCache(private val clockHelper: Utils.ClockHelper) {
    val cache = LinkedHashMap<Any, Any>()
}
