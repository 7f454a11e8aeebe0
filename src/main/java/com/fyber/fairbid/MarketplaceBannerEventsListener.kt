/*
 * Routes Marketplace banner display events: clicks go to the cached banner's click stream, size
 * changes go to the wrapper's size listener, and show events are ignored.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import com.fyber.marketplace.fairbid.bridge.MarketplaceBannerDisplayEventsListener

class MarketplaceBannerEventsListener(
    private val cachedBannerAd: MarketplaceCachedBannerAd,
    private val bannerWrapper: MarketplaceBannerWrapper
) : MarketplaceBannerDisplayEventsListener {
    override fun onShow() {}

    override fun onClick() {
        Logger.debug("MarketplaceCachedBannerAd - onClick() called")
        cachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onSizeChange(width: Int, height: Int) {
        // When no size listener is set on the wrapper, the change is dropped.
        bannerWrapper.onSizeChangeListener?.onSizeChange(width, height)
    }
}
