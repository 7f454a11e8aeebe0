/*
 * Receives Chartboost banner callbacks for one ChartboostBannerCachedAd and acts on only two of
 * them. A finished load completes the ad's fetchFuture, and a click emits on its adDisplay click
 * stream. Impression, show-request and shown callbacks are only logged.
 */
package com.fyber.fairbid

import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.fyber.fairbid.internal.Logger

// Banner Ad Listener
class ChartboostBannerListener internal constructor(
    private val cachedAd: ChartboostBannerCachedAd
) : BannerCallback {

    override fun onImpressionRecorded(event: ImpressionEvent) {
        Logger.debug("ChartboostBannerAdListener - onImpressionRecorded: event: $event")
    }

    override fun onAdRequestedToShow(event: ShowEvent) {
        Logger.debug("ChartboostBannerAdListener - onAdRequestedToShow: event: $event")
    }

    /**
     * Clicks are forwarded even when a ClickError is present. This is the only callback here that
     * reaches adDisplay.
     */
    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        Logger.debug("ChartboostBannerCachedAd - onClick() called")
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        Logger.debug("ChartboostBannerAdListener - onAdShown: event: $event, error: $error")
    }

    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        // ErrorMapper derives the fetch result from the CacheError, which may be null. The future
        // is set on both success and failure, so anyone waiting on fetchFuture gets an answer
        // either way.
        cachedAd.fetchFuture.set(ErrorMapper.toFetchResult(cachedAd, error))
    }
}
