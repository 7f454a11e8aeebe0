/*
 * Adds strict, nullable readers to JSONObject for booleans and for ints filtered by a predicate.
 */
package com.fyber.fairbid

import org.json.JSONObject

internal fun JSONObject.optBooleanStrict(key: String): Boolean? {
    return optString(key).lowercase().run {
        // Only "true" or "false" in any case count; "1", "yes" or a missing key give null.
        if (this == "false" || this == "true") {
            toBoolean()
        } else {
            null
        }
    }
}

/**
 * A missing or non-numeric key reaches the predicate as Int.MIN_VALUE.
 */
internal inline fun JSONObject.optIntIf(key: String, predicate: (Int) -> Boolean) =
    optInt(key, Int.MIN_VALUE).takeIf { predicate(it) }
