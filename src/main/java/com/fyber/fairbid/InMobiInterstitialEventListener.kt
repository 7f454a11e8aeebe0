/*
 * Adapts InMobi interstitial event callbacks for an InMobiCachedRewardedAd. Load results complete
 * the fetch future, either with the ad itself or with a failure mapped by
 * InMobiExtras.toFetchFailure. Display, reward, click, impression and close events go to the ad's
 * AdDisplay streams and listeners. Each callback first logs under the ad's log tag.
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

class InMobiInterstitialEventListener internal constructor(
    private val rewardedAd: InMobiCachedRewardedAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAdEventListener() {
    override fun onAdLoadSucceeded(interstitialAd: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        Logger.debug("${rewardedAd.logTag} - onLoad() triggered")
        fetchResult.set(DisplayableFetchResult(rewardedAd))
    }

    override fun onRewardsUnlocked(interstitialAd: InMobiInterstitial, map: Map<Any, Any>) {
        Logger.debug("${rewardedAd.logTag} - onCompletion() triggered")
        rewardedAd.adDisplay.rewardListener.set(true)
    }

    override fun onAdLoadFailed(interstitialAd: InMobiInterstitial, status: InMobiAdRequestStatus) {
        Logger.debug("${rewardedAd.logTag} - onFetchError() triggered - ${status.statusCode} - ${status.message}.")
        fetchResult.set(DisplayableFetchResult(InMobiExtras.toFetchFailure(status)))
    }

    override fun onAdDisplayed(interstitialAd: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        Logger.debug("${rewardedAd.logTag} - onImpression() triggered")
        rewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdDismissed(interstitialAd: InMobiInterstitial) {
        Logger.debug("${rewardedAd.logTag} - onClose() triggered")
        // The isDone check keeps a true that onRewardsUnlocked set earlier. A dismissal without an
        // unlocked reward reports false, and only then is the close signalled.
        if (!rewardedAd.adDisplay.rewardListener.isDone) {
            rewardedAd.adDisplay.rewardListener.set(false)
        }
        rewardedAd.adDisplay.closeListener.set(true)
    }

    override fun onAdDisplayFailed(interstitialAd: InMobiInterstitial) {
        Logger.debug("${rewardedAd.logTag} - onShowError() triggered.")

        // The callback carries no error detail, so the failure always uses INTERNAL_ERROR,
        // RequestFailure.INTERNAL and a fixed message.
        val displayResult = DisplayResult(
            DisplayResult.Error(
                DisplayResult.ErrorType.INTERNAL_ERROR,
                "Ad Failed to Show",
                RequestFailure.INTERNAL
            )
        )

        rewardedAd.adDisplay.displayEventStream.sendEvent(displayResult)
    }

    override fun onAdImpression(interstitialAd: InMobiInterstitial) {
        Logger.debug("${rewardedAd.logTag} - onBillableImpression() triggered")
        // The billable impression listener is driven by onAdImpression. onAdDisplayed only marks
        // the display as successful.
        rewardedAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked(interstitialAd: InMobiInterstitial, params: Map<Any?, Any?>) {
        Logger.debug("${rewardedAd.logTag} - onClick() triggered")
        rewardedAd.adDisplay.clickEventStream.sendEvent(true)
    }
}
