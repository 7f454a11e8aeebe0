/*
 * Reports Fyber Marketplace banner load failures to the fetch future. The FetchFailure is built
 * from the error's mapped RequestFailure and the value of its a() accessor. A successful load
 * leaves the result untouched.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.marketplace.fairbid.bridge.MarketplaceAdLoadError
import com.fyber.marketplace.fairbid.bridge.MarketplaceBannerListener
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridgeAd

internal class MarketplaceBannerEventListener(
    private val cachedBannerAd: MarketplaceCachedBannerAd,
    private val result: SettableFuture<DisplayableFetchResult>,
): MarketplaceBannerListener {
    override fun onAdLoadFailed(error: MarketplaceAdLoadError) {
        Logger.error("MarketplaceBannerLoadListener - Failed to load Banner Ad from Fyber Marketplace. Error: $error")

        // The failure is logged at error level before the future is completed.
        val requestFailure = error.toRequestFailure()
        val fetchFailure = FetchFailure(requestFailure, error.a())
        result.set(DisplayableFetchResult(fetchFailure))
    }

    override fun onAdLoaded(ad: MarketplaceBridgeAd) {
        // no-op
    }
}
