/*
 * Bridges Meta rewarded video callbacks to a MetaRewardedVideoAd and the fetch future it was
 * loaded with. Load and error callbacks complete the future, while impression, click, completion
 * and close feed the ad's adDisplay streams. On close the reward resolves to false unless
 * completion already set it, then the ad is destroyed and the close is signalled.
 */
package com.fyber.fairbid

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class MetaRewardedVideoListener(
    private val rewardedVideoAd: MetaRewardedVideoAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardedVideoAdListener {

    /**
     * The impression Meta logs is what marks the display as a success, not the moment the ad
     * opens.
     */
    override fun onLoggingImpression(ad: Ad) {
        Logger.debug("MetaCachedRewardedVideoAd - onBillableImpression() triggered")
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(
            DisplayResult.SUCCESS
        )
    }

    override fun onAdClicked(ad: Ad) {
        Logger.debug("MetaCachedRewardedVideoAd - onClick() triggered")
        rewardedVideoAd.adDisplay.clickEventStream.sendEvent(true)
    }

    /**
     * A load completes fetchResult with the cached ad; onError sets the failure.
     */
    override fun onAdLoaded(ad: Ad?) {
        fetchResult.set(DisplayableFetchResult(rewardedVideoAd))
    }

    override fun onRewardedVideoCompleted() {
        Logger.debug("MetaCachedRewardedVideoAd - onCompletion() triggered")
        rewardedVideoAd.adDisplay.rewardListener.set(true)
    }

    override fun onRewardedVideoClosed() {
        Logger.debug("MetaCachedRewardedVideoAd - onClose() triggered")

        // The guard keeps a true reward set by onRewardedVideoCompleted from being overwritten;
        // without completion, closing yields false.
        if (!rewardedVideoAd.adDisplay.rewardListener.isDone) {
            rewardedVideoAd.adDisplay.rewardListener.set(false)
        }
        // The native ad is destroyed before closeListener fires, so close listeners see an already
        // released ad.
        rewardedVideoAd.rewardedAd.destroy()
        rewardedVideoAd.adDisplay.closeListener.set(true)
    }

    override fun onError(ad: Ad, error: AdError) {
        Logger.debug("MetaCachedRewardedVideoAd - onError() triggered - ${error.errorCode} - ${error.errorMessage}.")
        // Errors destroy the ad and complete the fetch future with a failure mapped from Meta's
        // error through toRequestFailure.
        rewardedVideoAd.rewardedAd.destroy()
        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    error.toRequestFailure(),
                    error.errorMessage
                )
            )
        )
    }
}
