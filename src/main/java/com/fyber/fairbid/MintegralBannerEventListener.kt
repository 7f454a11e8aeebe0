/*
 * Bridges Mintegral banner callbacks to one MintegralCachedBannerAd. A successful load sets the
 * fetch future to the ad, and a failed load tears down any existing banner view before setting a
 * failure. Clicks are forwarded to the ad's click stream. Impression and close are only logged,
 * and full-screen and leave-app callbacks are ignored.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralBannerEventListener(
    private val bannerAd: MintegralCachedBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : BannerAdListener {
    override fun onLogImpression(ad: MBridgeIds) {
        Logger.debug("MintegralCachedBannerAd - onImpression() called")
    }

    override fun onLeaveApp(ad: MBridgeIds) {
        // no-op for banner ads
    }

    override fun showFullScreen(ad: MBridgeIds) {
        // no-op for banner ads
    }

    override fun onClick(ad: MBridgeIds) {
        Logger.debug("MintegralCachedBannerAd - onClick() called")
        bannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onLoadFailed(ad: MBridgeIds, error: String) {
        Logger.debug("MintegralCachedBannerAd - onFetchError() called with error - $error")
        // If there was a cached ad, destroy it.
        bannerAd.bannerView?.apply {
            release()
            bannerAd.bannerFrame.removeAllViews()
        }

        // Mintegral reports the error as a bare string. The failure type is therefore always
        // RequestFailure.UNKNOWN, with that string as the message.
        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    RequestFailure.UNKNOWN,
                    error
                )
            )
        )
    }

    override fun closeFullScreen(ad: MBridgeIds) {
        // no-op for banner ads
    }

    override fun onCloseBanner(ad: MBridgeIds) {
        Logger.debug("MintegralCachedBannerAd - onClose() called")
    }

    override fun onLoadSuccessed(ad: MBridgeIds) {
        Logger.debug("MintegralCachedBannerAd - onLoad() called")
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }
}
