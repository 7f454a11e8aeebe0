/*
 * Turns a bigo AdError's numeric code into this SDK's own failure types, and every result keeps
 * the error's message. Fetch errors become a FetchFailure carrying a RequestFailure. Display
 * errors become a DisplayResult.Error. Any code not listed falls to UNKNOWN or INTERNAL_ERROR.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import sg.bigo.ads.api.AdError

internal object AdErrorMapper {

    /**
     * Maps a request [AdError] to an [FetchFailure].
     */
    fun toFetchFailure(e: AdError): FetchFailure {
        return FetchFailure(
            when (e.code) {
                1000 -> RequestFailure.CONFIGURATION_ERROR
                // Two codes share one outcome here, since 1001 and 1007 both map to
                // BAD_CREDENTIALS.
                1001,
                1007 -> RequestFailure.BAD_CREDENTIALS
                1003 -> RequestFailure.NETWORK_ERROR
                1004 -> RequestFailure.NO_FILL
                1005 -> RequestFailure.INTERNAL
                2000,
                2003 -> RequestFailure.TIMEOUT
                2001 -> RequestFailure.UNSUPPORTED_AD_TYPE
                else -> RequestFailure.UNKNOWN
            },
            e.message
        )
    }

    /**
     * Maps an [AdError] to a [DisplayResult.Error].
     */
    fun toDisplayError(e: AdError): DisplayResult.Error {
        // Only codes 1003 and 2000 get a specific error type, and the third argument is null in
        // every branch.
        return when (e.code) {
            1003 ->
                DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, e.message, null)
            2000 -> DisplayResult.Error(DisplayResult.ErrorType.AD_EXPIRED, e.message, null)
            else -> DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, e.message, null)
        }
    }
}
