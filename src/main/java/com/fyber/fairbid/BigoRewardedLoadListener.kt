/*
 * Completes a rewarded fetch future only when the Bigo load fails, mapping the AdError through
 * AdErrorMapper to a fetch failure; onAdLoaded does nothing, so a successful load leaves the
 * future untouched by this listener.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener

class BigoRewardedLoadListener(
    private val fetchFuture: SettableFuture<DisplayableFetchResult>
) : AdLoadListener<Ad> {

    override fun onAdLoaded(ad: Ad?) {}

    override fun onError(error: AdError) {
        Logger.debug("BigoAdsRewardedLoadListener - onError: ${error.code} ${error.message}")
        fetchFuture.set(
            DisplayableFetchResult(
                AdErrorMapper.toFetchFailure(error)
            )
        )
    }
}
