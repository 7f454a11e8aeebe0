/*
 * Each callback reaches the cached ad only through its fetchFuture and adDisplay, and errors from
 * the Chartboost SDK are converted by ErrorMapper before they are passed on.
 */
package com.fyber.fairbid

import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger

/**
 * Maps Chartboost interstitial callbacks onto the cached ad's AdDisplay streams, and the load
 * callback onto its fetch future. Show-request and impression callbacks are ignored here.
 */
internal class ChartboostInterstitialCallback(val cachedAd : ChartboostInterstitialCachedAd) : InterstitialCallback {
    override fun onAdRequestedToShow(event: ShowEvent) = Unit
    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        // The mapper receives the cached ad and the possibly null CacheError, so this one call
        // covers both a successful and a failed load.
        cachedAd.fetchFuture.set(ErrorMapper.toFetchResult(cachedAd, error))
    }
    override fun onImpressionRecorded(event: ImpressionEvent) = Unit

    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        // A null ShowError means the ad was shown and SUCCESS is sent; otherwise the mapped error
        // is sent as a DisplayResult.
        if (error == null) {
            Logger.debug("ChartboostInterstitialCachedAd - onImpression() called")
            cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        } else {
            val displayError = ErrorMapper.toDisplayError(error)
            val displayFailure = ChartboostDisplayFailure(displayError)
            Logger.debug("ChartboostInterstitialCachedAd - onShowError() called")
            cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult(displayError))
        }
    }

    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        // Every click sends true on the click stream; the ClickError argument is not read.
        Logger.debug("ChartboostInterstitialCachedAd - onClick() called")
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdDismiss(event: DismissEvent) {
        Logger.debug("ChartboostInterstitialCachedAd - onClose() called")
        // Dismissal is reported by completing the close listener with true.
        cachedAd.adDisplay.closeListener.set(true)
    }
}
