/*
 * Completes a pending banner fetch future when an AdMob AdView fails to load, turning the load
 * error into a failed DisplayableFetchResult. A successful load does not touch the future here.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class BannerAdFetchListener(
    private val bannerAd: AdView,
    private val fetchFuture: SettableFuture<DisplayableFetchResult>,
    private val shortNameForTag: String
) : AdListener() {

    /**
     * Log prefix; a shortNameForTag of "X" gives "XBannerAdFetchListener".
     */
    val tag = "${shortNameForTag}BannerAdFetchListener"

    override fun onAdLoaded() {}

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Logger.debug("$tag - onAdFailedToLoad($loadAdError)")
        fetchFuture.set(
            DisplayableFetchResult(
                FetchFailure(
                    // AdMob load error codes
                    when (loadAdError.code) {
                        // Codes 0 to 3 map one to one, for example 2 becomes NETWORK_ERROR. Any
                        // other code, such as 8, becomes UNKNOWN. The error's message is kept
                        // alongside the failure.
                        0 -> RequestFailure.INTERNAL
                        1 -> RequestFailure.CONFIGURATION_ERROR
                        2 -> RequestFailure.NETWORK_ERROR
                        3 -> RequestFailure.NO_FILL
                        else -> RequestFailure.UNKNOWN
                    },
                    loadAdError.message
                )
            )
        )
    }

}
