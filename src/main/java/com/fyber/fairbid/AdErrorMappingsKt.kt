/*
 * Translates an Audience Network AdError code into the SDK's RequestFailure category, with any
 * code not listed, such as 1003, becoming UNKNOWN.
 */
package com.fyber.fairbid

import com.facebook.ads.AdError
import com.fyber.fairbid.ads.RequestFailure

fun AdError.toRequestFailure(): RequestFailure {
    return when (errorCode) {
        2000 -> RequestFailure.REMOTE_ERROR
        2001 -> RequestFailure.INTERNAL

        1001,
        1002 -> RequestFailure.NO_FILL

        1000 -> RequestFailure.NETWORK_ERROR
        else -> RequestFailure.UNKNOWN
    }
}
