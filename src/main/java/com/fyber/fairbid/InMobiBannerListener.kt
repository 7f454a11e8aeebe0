/*
 * Forwards InMobi banner events to the cached banner and to a pending fetch future. A load success
 * completes the future with the cached ad. Fetch and load failures both hand the status to the
 * cached ad and complete the future with the converted fetch failure. Clicks and impressions go to
 * the cached ad's AdDisplay.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

internal class InMobiBannerListener(
    private val cachedBannerAd: InMobiCachedBannerAd,
    private val fetchResultFuture: SettableFuture<DisplayableFetchResult?>,
) : BannerAdEventListener() {

    override fun onAdClicked(inMobiBanner: InMobiBanner, map: Map<Any, Any>) {
        Logger.debug("InMobiBannerAdListener - onAdClicked() triggered")

        Logger.debug("InMobiCachedBannerAd - onClick() triggered")
        // Each click sends one true event on the click stream, with no deduplication in this
        // listener.
        cachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdDisplayed(inMobiBanner: InMobiBanner) {
        Logger.debug("InMobiBannerAdListener - onAdDisplayed() triggered")
    }

    override fun onAdFetchFailed(inMobiBanner: InMobiBanner, inMobiAdRequestStatus: InMobiAdRequestStatus) {
        Logger.debug("InMobiBannerAdListener - onAdFetchFailed() triggered (this should never happen™)")

        // Treated exactly like onAdLoadFailed, so the future is completed whichever failure
        // callback fires.
        cachedBannerAd.onFetchError(inMobiAdRequestStatus)

        fetchResultFuture.set(DisplayableFetchResult(inMobiAdRequestStatus.toFetchFailure()))
    }

    override fun onAdImpression(inMobiBanner: InMobiBanner) {
        // This callback, not onAdDisplayed, is what marks the billable impression.
        cachedBannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdLoadFailed(inMobiBanner: InMobiBanner, status: InMobiAdRequestStatus) {
        Logger.debug("InMobiBannerAdListener - onAdLoadFailed() triggered")

        cachedBannerAd.onFetchError(status)

        fetchResultFuture.set(DisplayableFetchResult(status.toFetchFailure()))
    }

    override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, info: AdMetaInfo) {
        Logger.debug("InMobiBannerAdListener - onAdLoadSucceeded() - do nothing")

        Logger.debug("InMobiCachedBannerAd - onLoad() triggered")

        // The future is completed with the cached ad itself, and the AdMetaInfo is not used.
        fetchResultFuture.set(DisplayableFetchResult(cachedBannerAd))
    }
}
