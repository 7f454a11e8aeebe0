/*
 * Bridges Unity Ads banner callbacks into the mediation layer. A load success or failure completes
 * the shared fetch future, and clicks are forwarded to the cached ad's display click stream.
 * Leaving the application is only logged.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView

class UnityBannerListener(
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
    private val cachedAd: UnityBannerCachedAd
) : BannerView.Listener() {

    /**
     * A load completes fetchResult with the cached banner; onBannerFailedToLoad sets the failure.
     */
    override fun onBannerLoaded(bannerAdView: BannerView?) {
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onBannerClick(bannerAdView: BannerView) {
        Logger.debug("UnityAdsBannerCachedAd - onClick() triggered")
        // Sends true on the click stream once per click; the fetch future is not touched.
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onBannerLeftApplication(bannerAdView: BannerView?) {
        Logger.debug("UnityAdsBannerListener - onBannerLeftApplication -> ${bannerAdView?.placementId}")
    }

    override fun onBannerFailedToLoad(
        bannerAdView: BannerView,
        errorInfo: BannerErrorInfo
    ) {
        // NATIVE_ERROR and WEBVIEW_ERROR become INTERNAL, and NO_FILL stays NO_FILL.
        // INTERNAL_ERROR and any other code become UNKNOWN.
        val failure = when (errorInfo.errorCode) {
            BannerErrorCode.NATIVE_ERROR,
            BannerErrorCode.WEBVIEW_ERROR -> RequestFailure.INTERNAL
            BannerErrorCode.NO_FILL -> RequestFailure.NO_FILL
            BannerErrorCode.INTERNAL_ERROR -> RequestFailure.UNKNOWN
            else -> RequestFailure.UNKNOWN
        }

        // The failure is delivered as a normal future value wrapping FetchFailure, so waiters
        // receive a result rather than an exception.
        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(failure, errorInfo.errorMessage)
            )
        )

        Logger.debug("UnityAdsBannerCachedAd - onFetchError() triggered with message \"${errorInfo.errorMessage}\"")
    }
}
