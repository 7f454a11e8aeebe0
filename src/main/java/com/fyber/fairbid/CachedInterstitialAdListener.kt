/*
 * Passes display events from a marketplace interstitial to the cached ad's AdDisplay: a show sends
 * a SUCCESS display event, a click sends a click event, and a close sets the close listener.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.marketplace.fairbid.bridge.MarketplaceAdShowError
import com.fyber.marketplace.fairbid.bridge.MarketplaceInterstitialDisplayEventsListener

internal class CachedInterstitialAdListener(
    private val cachedInterstitialAd: CachedInterstitialAd
) : MarketplaceInterstitialDisplayEventsListener {

    /**
     * A show error sends nothing, so a failed show leaves the display stream without a result.
     */
    override fun onShowError(adError: MarketplaceAdShowError) {
        // Intentionally empty
    }

    override fun onShow() {
        Logger.debug("MarketplaceCachedInterstitialAd - onImpression() called")
        cachedInterstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onClick() {
        Logger.debug("MarketplaceCachedInterstitialAd - onClick() called")
        cachedInterstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onClose() {
        Logger.debug("MarketplaceCachedInterstitialAd - onClose() called")
        cachedInterstitialAd.adDisplay.closeListener.set(true)
    }
}
