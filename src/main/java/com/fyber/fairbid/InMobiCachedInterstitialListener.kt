/*
 * Forwards InMobi interstitial callbacks into the cached ad. Load outcomes complete the fetch
 * future, and display-time events go to the streams and listeners of the ad's AdDisplay. A
 * successful load completes the future with the InMobiCachedInterstitialAd itself, so the caller
 * receives the same object whose adDisplay the later callbacks feed. Every log line is prefixed
 * with the ad's logTag.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

internal class InMobiCachedInterstitialListener(
    private val interstitialAd: InMobiCachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAdEventListener() {
    override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: MutableMap<Any?, Any?>) {
        Logger.debug("${interstitialAd.logTag} - onClick() triggered")

        interstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
        Logger.debug("${interstitialAd.logTag} - onClose() triggered")

        // Dismissal sets closeListener, which ends the display lifecycle as AdDisplay sees it.
        interstitialAd.adDisplay.closeListener.set(true)
    }

    /**
     * A display failure is reported as an internal error on displayEventStream, not through
     * fetchResult.
     */
    override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
        Logger.debug("${interstitialAd.logTag} - onShowError() triggered.")
        interstitialAd.adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    "Ad Failed to Show",
                    RequestFailure.INTERNAL
                )
            )
        )
    }

    /**
     * Display success is sent here, while the billable impression is signalled separately in
     * onAdImpression.
     */
    override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        Logger.debug("${interstitialAd.logTag} - onImpression() triggered")

        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdImpression(inMobiInterstitial: InMobiInterstitial) {
        interstitialAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdLoadFailed(
        inMobiInterstitial: InMobiInterstitial,
        inMobiAdRequestStatus: InMobiAdRequestStatus
    ) {
        Logger.debug(
            "${interstitialAd.logTag} - onFetchError() triggered - ${inMobiAdRequestStatus.statusCode} - ${inMobiAdRequestStatus.message}."
        )

        // The toFetchFailure() extension converts InMobi's request status into the failure that
        // completes the future.
        fetchResult.set(
            DisplayableFetchResult(
                inMobiAdRequestStatus.toFetchFailure()
            )
        )
    }

    override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        Logger.debug("${interstitialAd.logTag} - onLoad() triggered")

        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }
}
