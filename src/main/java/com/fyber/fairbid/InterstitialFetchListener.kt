/*
 * Completes a pending interstitial fetch with a failure when Google Mobile Ads reports a load
 * error. The error code is mapped to a RequestFailure and the SDK's message is kept. The result is
 * then set on the shared future.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

class InterstitialFetchListener internal constructor(
    private val fetchResult: SettableFuture<DisplayableFetchResult?>,
    private val interstitialCachedAdFactory: InterstitialAdConverter,
    shortNameForTag: String
) {

    /**
     * The tag combines the given network short name with a fixed suffix, so that log lines are
     * tagged with the network's short name.
     */
    private val logTag: String = "${shortNameForTag}InterstitialAdFetchListener"

    fun onFetchError2(loadAdError: LoadAdError) {
        Logger.debug("$logTag - onFetchError() triggered - ${loadAdError.code} - ${loadAdError.message}.")

        // Only four codes are mapped. For example, ERROR_CODE_NO_FILL becomes NO_FILL and any
        // other code becomes UNKNOWN.
        val failure =
            when (loadAdError.code) {
                AdRequest.ERROR_CODE_INTERNAL_ERROR -> RequestFailure.INTERNAL
                AdRequest.ERROR_CODE_INVALID_REQUEST -> RequestFailure.CONFIGURATION_ERROR
                AdRequest.ERROR_CODE_NETWORK_ERROR -> RequestFailure.NETWORK_ERROR
                AdRequest.ERROR_CODE_NO_FILL -> RequestFailure.NO_FILL
                else -> RequestFailure.UNKNOWN
            }

        // Sets the future to a failed result that carries the mapped failure and the SDK's
        // message.
        fetchResult.set(DisplayableFetchResult(FetchFailure(failure, loadAdError.message)))
    }
}
