/*
 * Connects a Meta interstitial's listener callbacks to the cached ad's display signals and to the
 * pending fetch future. Loading and load errors settle fetchResult, while clicks, impressions,
 * display and dismissal are passed to interstitialAd.adDisplay. Both dismissal and error destroy
 * the underlying Meta ad before they signal anything, so the ad is already torn down by the time
 * listeners react.
 */
package com.fyber.fairbid

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

/**
 * Routes the Meta interstitial callbacks into interstitialAd's display streams. A load completes
 * fetchResult with the ad, a load error with a failure.
 */
internal class MetaCachedInterstitialListener(
    private val interstitialAd: MetaCachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult?>,
) : InterstitialAdListener {

    /**
     * A load completes fetchResult with the cached ad; onError sets the failure.
     */
    override fun onAdLoaded(ad: Ad) {
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    override fun onAdClicked(ad: Ad) {
        Logger.debug("MetaCachedInterstitialAd - onClick() triggered")
        // A click is pushed as an event on a stream, whereas the impression and the close below
        // are set on listeners.
        interstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }
    override fun onLoggingImpression(ad: Ad) {
        Logger.debug("MetaCachedInterstitialAd - onImpression() triggered")
        interstitialAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onInterstitialDismissed(ad: Ad) {
        Logger.debug("MetaCachedInterstitialAd - onClose() triggered")
        // The Meta ad is destroyed before closeListener is set, so it is already released when
        // close is reported.
        interstitialAd.interstitialAd.destroy()
        interstitialAd.adDisplay.closeListener.set(true)
    }

    override fun onError(ad: Ad, error: AdError) {
        Logger.debug("MetaCachedInterstitialAd - onError() triggered - " + error.errorCode + " - " + error.errorMessage + ".")
        interstitialAd.interstitialAd.destroy()
        // A load error becomes a failed fetch result. error.requestFailure() supplies the adapter
        // error type and Meta's message is kept as the description.
        fetchResult.set(
            DisplayableFetchResult(
                fetchFailure = FetchFailure(
                    adapterErrorType = error.requestFailure(),
                    description = error.errorMessage,
                )
            )
        )
    }

    override fun onInterstitialDisplayed(ad: Ad) {
        Logger.debug("MetaCachedInterstitialAd - onImpression() triggered")
        // The ad being shown counts as a successful display on the display event stream.
        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }
}
