/*
 * Feeds Google Mobile Ads rewarded show callbacks and reward grants into one AdDisplay. Show
 * success, clicks, billable impressions and rewards each go to their own stream or listener.
 * Dismissal and failure to show both unregister the activity interceptor from the application's
 * lifecycle callbacks, so it is removed however the show ends.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

internal class RewardedAdShowListener(
    private val activityProvider: ActivityProvider,
    private val activityInterceptor: ActivityInterceptor,
    private val adDisplay: AdDisplay,
    shortNameForTag: String
) : FullScreenContentCallback(), OnUserEarnedRewardListener {

    /**
     * For example, the short name "Gam" gives the tag "GamRewardedAdShowListener" used in every
     * log line.
     */
    private val tag = shortNameForTag + "RewardedAdShowListener"

    override fun onAdClicked() {
        Logger.debug("$tag - onAdClicked() triggered")
        adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdDismissedFullScreenContent() {
        Logger.debug("$tag - onAdDismissedFullScreenContent() triggered")
        // closeListener is set before the interceptor is unregistered, and a null application
        // skips the unregistration.
        adDisplay.closeListener.set(true)
        (activityProvider as ContextReference).application?.unregisterActivityLifecycleCallbacks(activityInterceptor)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        Logger.debug("$tag - onAdFailedToShowFullScreenContent() triggered - ${adError.code} - ${adError.message}.")
        (activityProvider as ContextReference).application?.unregisterActivityLifecycleCallbacks(activityInterceptor)
        // The AdError is mapped with toDisplayError(), and closeListener is not set on this path.
        adDisplay.displayEventStream.sendEvent(DisplayResult(adError.toDisplayError()))
    }

    override fun onAdImpression() {
        Logger.debug("$tag - onAdImpression() triggered")
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdShowedFullScreenContent() {
        Logger.debug("$tag - onAdShowedFullScreenContent() triggered")
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        Logger.debug("$tag - onUserEarnedReward() triggered - ${rewardItem.amount} ${rewardItem.type}")
        // Only true is passed on; the reward amount and type are logged but not forwarded.
        adDisplay.rewardListener.set(true)
    }
}
