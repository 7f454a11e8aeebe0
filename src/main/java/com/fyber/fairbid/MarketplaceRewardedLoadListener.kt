/*
 * Completes a rewarded fetch future from Marketplace load callbacks, but only on failure.
 * onAdLoadFailed logs the error and sets the future with a FetchFailure built from it.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.marketplace.fairbid.bridge.MarketplaceAdLoadError
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridgeAd
import com.fyber.marketplace.fairbid.bridge.MarketplaceRewardedListener

internal class MarketplaceRewardedLoadListener(
    private val cachedRewardedAd: MarketplaceCachedRewardedAd,
    private val result: SettableFuture<DisplayableFetchResult>
) : MarketplaceRewardedListener {

    /**
     * A successful load leaves result untouched, so this listener never completes the future with
     * a success.
     */
    override fun onAdLoaded(ad: MarketplaceBridgeAd) {
    }

    override fun onAdLoadFailed(adLoadError: MarketplaceAdLoadError) {
        Logger.error("MarketplaceRewardedLoadListener - Failed to load Rewarded Ad from Fyber Marketplace. Error: $adLoadError")
        // The RequestFailure comes from toRequestFailure on the load error.
        result.set(
            DisplayableFetchResult(
                FetchFailure(
                    adLoadError.toRequestFailure(),
                    adLoadError.a()
                )
            )
        )
    }
}
