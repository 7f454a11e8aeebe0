/*
 * Passes callbacks from a marketplace rewarded ad on to the adDisplay of the wrapped cached ad. A
 * show sends SUCCESS, a click sends true, and a close completes the reward and close listeners.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.marketplace.fairbid.bridge.MarketplaceAdShowError
import com.fyber.marketplace.fairbid.bridge.MarketplaceRewardedDisplayEventsListener

internal class CachedRewardedAdListener(
    private val cachedRewardedAd: MarketplaceCachedRewardedAd
) : MarketplaceRewardedDisplayEventsListener {

    override fun onShow() {
        Logger.debug("MarketplaceCachedRewardedAd - onImpression() called")
        cachedRewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onShowError(adError: MarketplaceAdShowError) {
    }

    override fun onClick() {
        Logger.debug("MarketplaceCachedRewardedAd - onClick() called")
        cachedRewardedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onReward() {
    }

    override fun onClose() {
        Logger.debug("MarketplaceCachedRewardedAd - onClose() called")

        // If no reward result was set before the close, it is completed with false so nothing
        // waits on it forever; an existing result is kept.
        if (!cachedRewardedAd.adDisplay.rewardListener.isDone) {
            cachedRewardedAd.adDisplay.rewardListener.set(false)
        }

        cachedRewardedAd.adDisplay.closeListener?.set(true)
    }

}
