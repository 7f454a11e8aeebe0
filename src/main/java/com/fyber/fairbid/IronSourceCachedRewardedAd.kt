/*
 * Wraps one IronSource demand-only rewarded instance as a cached ad, asking the IronSource SDK for
 * availability each time it is read and showing the ad through that SDK.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.ironsource.mediationsdk.IronSource

class IronSourceCachedRewardedAd(
    private val instanceId: String,
    private val activityProvider: ActivityProvider,
    private val rewardedListener: RewardedDemandListener
) : BaseCachedAd4() {

    override val adDisplay: AdDisplay =
        AdDisplay.newBuilder().build()

    override val isAvailable: Boolean
        get() = IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)

    override fun show(): AdDisplay {
        Logger.debug("IronSourceCachedRewardedAd - show() called")

        // Availability is checked again at show time; if the ad is gone, NOT_READY is sent on the
        // display stream instead.
        if (!IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            // The ad is registered under its instance before showing.
            rewardedListener.activeAds[instanceId] = this
            IronSource.showISDemandOnlyRewardedVideo(instanceId)
        }

        return adDisplay
    }
}
