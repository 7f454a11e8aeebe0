/*
 * Load listener for a Marketplace interstitial that reports only failures: on a failed load it
 * maps the Marketplace error to a request failure and completes the fetch future with a failed
 * DisplayableFetchResult.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.marketplace.fairbid.bridge.MarketplaceAdLoadError
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridgeAd
import com.fyber.marketplace.fairbid.bridge.MarketplaceInterstitialListener

internal class MarketplaceInterstitialLoadListener constructor(
    private val cachedAd: MarketplaceCachedInterstitialAd,
    private val result: SettableFuture<DisplayableFetchResult>
) : MarketplaceInterstitialListener {

    /**
     * Success does not touch the result future, so this listener completes it only on failure.
     */
    override fun onAdLoaded(bridgeAd: MarketplaceBridgeAd?) {
        // no-op
    }

    override fun onAdLoadFailed(adLoadError: MarketplaceAdLoadError) {
        Logger.error("MarketplaceInterstitialLoadListener - Failed to load Interstitial Ad from Fyber Marketplace. Error: $adLoadError")
        // MarketplaceErrorMapper picks the RequestFailure type, and adLoadError.a() is passed as
        // the second FetchFailure argument.
        val adLoadErrorType = MarketplaceErrorMapper.toRequestFailure(adLoadError)
        val fetchFailure = FetchFailure(adLoadErrorType, adLoadError.a())
        val fetchResult = DisplayableFetchResult(fetchFailure)
        result.set(fetchResult)
    }
}
