/*
 * Turns Vungle interstitial callbacks for one cached ad into FairBid signals. Display events go to
 * the ad's AdDisplay as a success result, a billable impression, a close or a click. A load
 * failure completes the fetch future with a FetchFailure. Both failure paths pass the error
 * through AdActivityRegistry.mapError.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError

internal class VungleInterstitialListener(
    private val cachedInterstitialAd: VungleCachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAdListener {

    /**
     * A successful load sets nothing here; only a load failure touches fetchResult.
     */
    override fun onAdLoaded(ad: BaseAd) {
    }

    /**
     * Reports the display as successful once playback starts; the impression is reported
     * separately.
     */
    override fun onAdStart(baseAd: BaseAd) {
        Logger.debug("VungleInterstitialAdListener - onAdStart() called")
        Logger.debug("VungleCachedInterstitialAd - onStart() triggered")
        cachedInterstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdImpression(baseAd: BaseAd) {
        Logger.debug("VungleInterstitialAdListener - onAdImpression() called")
        Logger.debug("VungleCachedInterstitialAd - onImpression() triggered")
        cachedInterstitialAd.adDisplay.billableImpressionListener.set(true)
    }

    /**
     * The end of the ad is reported as its close.
     */
    override fun onAdEnd(baseAd: BaseAd) {
        Logger.debug("VungleInterstitialAdListener - onAdEnd() called")
        Logger.debug("VungleCachedInterstitialAd - onClose() triggered")
        cachedInterstitialAd.adDisplay.closeListener.set(true)
    }

    override fun onAdClicked(baseAd: BaseAd) {
        Logger.debug("VungleInterstitialAdListener - onAdClicked() called")
        Logger.debug("VungleCachedInterstitialAd - onClick() triggered")
        cachedInterstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        Logger.debug("VungleInterstitialAdListener - onAdFailedToLoad() called with error: ${adError.message}")
        Logger.debug("VungleCachedInterstitialAd - onFetchError() triggered - id: ${cachedInterstitialAd.instanceId} - message: ${adError.localizedMessage}.")
        // The fetch future is completed with a failure holding the mapped error and Vungle's
        // message, so a waiter receives a result rather than an exception.
        fetchResult.set(DisplayableFetchResult(FetchFailure(AdActivityRegistry.mapError(adError), adError.message)))
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        Logger.debug("VungleInterstitialAdListener - onAdFailedToPlay() called with error: ${adError.message}")
        Logger.debug("VungleCachedInterstitialAd - onShowError() triggered - id: ${cachedInterstitialAd.instanceId} - message: ${adError.localizedMessage}.")
        // A play failure goes to the display stream as an internal error with the mapped code;
        // fetchResult and closeListener are left untouched.
        val displayResult = DisplayResult(
            DisplayResult.Error(
                DisplayResult.ErrorType.INTERNAL_ERROR,
                adError.errorMessage,
                AdActivityRegistry.mapError(adError)
            )
        )
        cachedInterstitialAd.adDisplay.displayEventStream.sendEvent(displayResult)
    }
}
