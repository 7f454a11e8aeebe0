/*
 * Turns Chartboost rewarded callbacks into the cached ad's fetch future and display streams. A
 * cache event completes the fetch future through the error mapper. Show, click, reward and dismiss
 * events feed the ad display. An earned positive reward sets the reward listener to true. A
 * dismiss sets it to false only if it is still unset, and then always sets the close listener.
 */
package com.fyber.fairbid

import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger

internal class ChartboostRewardedCallback(
    private val cachedAd: ChartboostRewardedCachedAd
) : RewardedCallback {

    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        // The cache error may be null, and the mapper turns this nullable error into the fetch
        // result that completes the future.
        cachedAd.fetchFuture.set(ErrorMapper.toFetchResult(cachedAd, error))
    }

    override fun onAdDismiss(event: DismissEvent) {
        Logger.debug("ChartboostRewardedCachedAd - onClose() called")
        // This keeps an already granted reward in place. For example, closing the ad before any
        // positive reward arrives resolves the reward as false.
        if (!cachedAd.adDisplay.rewardListener.isDone()) {
            cachedAd.adDisplay.rewardListener.set(false)
        }
        cachedAd.adDisplay.closeListener.set(true)
    }

    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        Logger.debug("ChartboostRewardedCachedAd - onClick() called")
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onImpressionRecorded(event: ImpressionEvent) {
        // Unused
    }

    override fun onRewardEarned(event: RewardEvent) {
        // if chartboost send zero reward- we don't call onComplete for fairbid
        if (event.reward > 0) {
            Logger.debug("ChartboostRewardedCachedAd - onCompletion() called")
            cachedAd.adDisplay.rewardListener.set(true)
        }
    }

    override fun onAdRequestedToShow(event: ShowEvent) {
        // unused
    }

    /**
     * A null error means the show succeeded. Any error is mapped and sent on the same stream as a
     * failed display result.
     */
    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        if (error == null) {
            Logger.debug("ChartboostRewardedCachedAd - onImpression() called")
            cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        } else {
            val displayError = ErrorMapper.toDisplayError(error)
            Logger.debug("ChartboostRewardedCachedAd - onShowError() called")
            cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult(displayError))
        }
    }
}
