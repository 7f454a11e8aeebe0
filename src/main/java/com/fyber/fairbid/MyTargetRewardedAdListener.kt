/*
 * Forwards myTarget rewarded ad callbacks into a cached rewarded ad's fetch future and display
 * lifecycle. Loading completes the fetch with the cached ad, and a no-ad callback fails it.
 * Display, click, reward and dismiss are relayed to the ad display's event streams and to its
 * reward and close futures.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd
import com.my.target.common.models.IAdLoadingError

internal class MyTargetRewardedAdListener(private val cachedRewardedAd: MyTargetCachedRewardedAd,
                                 private val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardedAd.RewardedAdListener {

    override fun onLoad(ad: RewardedAd) {
        logDebug("onLoad() triggered")
        fetchResult.set(DisplayableFetchResult(cachedRewardedAd))
    }

    override fun onDisplay(ad: RewardedAd) {
        logDebug("onImpression() triggered")
        cachedRewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onClick(ad: RewardedAd) {
        logDebug("onClick() triggered")
        cachedRewardedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onDismiss(ad: RewardedAd) {
        logDebug("onClose() triggered")
        // A dismissal with no prior onReward resolves the reward as false, and the isDone guard
        // keeps an earlier true from being overwritten. The reward is settled before close is set,
        // so its outcome is fixed by the time the close completes.
        if (cachedRewardedAd.adDisplay.rewardListener.isDone.not()) {
            cachedRewardedAd.adDisplay.rewardListener.set(false)
        }
        cachedRewardedAd.rewardedAd.value.destroy()
        cachedRewardedAd.adDisplay.closeListener.set(true)
    }

    override fun onReward(reward: Reward?, ad: RewardedAd?) {
        logDebug("onReward() triggered")
        cachedRewardedAd.adDisplay.rewardListener.set(true)
    }

    override fun onNoAd(error: IAdLoadingError, ad: RewardedAd) {
        val errorMessage = error.message
        logDebug("onError() triggered - $errorMessage.")
        // Every loading error is reported as NO_FILL regardless of its kind, keeping only the
        // error message.
        cachedRewardedAd.rewardedAd.value.destroy()
        fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.message)))
    }

    private fun logDebug(message: String) {
        Logger.debug("MyTargetCachedRewardedAd - $message")
    }
}
