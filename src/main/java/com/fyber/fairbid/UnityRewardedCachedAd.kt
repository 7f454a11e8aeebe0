/*
 * Unity rewarded cached ad that turns Unity's show completion state into the reward result on its
 * AdDisplay, which it builds with default settings. A COMPLETED show sets the reward to true and
 * SKIPPED sets it to false. onClose sets false only when no result has been set yet, then hands
 * off to UnityCachedAd's close handling.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.unity3d.ads.UnityAds
import java.util.concurrent.ScheduledExecutorService

internal class UnityRewardedCachedAd(
    placementId: String,
    activityProvider: ActivityProvider,
    executorService: ScheduledExecutorService
) :
    UnityCachedAd(placementId, activityProvider, AdDisplay.newBuilder().build(), executorService) {

    override val logTag = "UnityAdsRewardedCachedAd"

    override fun createShowListener(): (UnityAds.UnityAdsShowCompletionState) -> Unit =
        { onUserRewarded(it) }
    
    private fun onUserRewarded(state: UnityAds.UnityAdsShowCompletionState) {
        // The when covers both enum states, so it needs no else branch.
        val completed = when (state) {
            UnityAds.UnityAdsShowCompletionState.COMPLETED -> true
            UnityAds.UnityAdsShowCompletionState.SKIPPED -> false
        }

        Logger.debug("UnityAdsRewardedCachedAd - onUserRewarded($completed) called")

        adDisplay.rewardListener.set(completed)
    }

    override fun onClose() {
        if (!adDisplay.rewardListener.isDone) {
            // if we didn't get any indication that the user was rewarded, if the
            // ad was closed, assume that the user wasn't rewarded
            adDisplay.rewardListener.set(false)
        }
        super.onClose()
    }
}
