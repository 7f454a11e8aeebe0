/*
 * Adapts Amazon APS rewarded ads onto the cached-interstitial base class, handing it a fresh
 * AdDisplay and reporting the REWARDED ad type. The listener it creates is bound to this adapter
 * instance. On close it settles the reward outcome first and then signals the close.
 */
package com.fyber.fairbid

import android.content.Context
import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.NetworkResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

internal class AmazonRewardedAdapter(
    price: Double,
    bidInfo: String,
    fetchFuture: SettableFuture<NetworkResult>,
    uiThreadExecutorService: ExecutorService,
    context: Context,
    activityProvider: ActivityProvider,
    apsApiWrapper: ApsApiWrapper,
    executorService: ScheduledExecutorService
) : ApsCachedInterstitialAd(
    price,
    bidInfo,
    fetchFuture,
    uiThreadExecutorService,
    context,
    activityProvider,
    apsApiWrapper,
    executorService,
    AdDisplay.newBuilder().build()
) {

    override fun getNetworkName() = "AmazonRewardedAdapter"

    override fun getAdType() = Constants.AdType.REWARDED

    /**
     * Each call builds a new listener and passes it this adapter instance.
     */
    override fun createListener(): DTBAdInterstitialListener =
        AmazonRewardedVideoListener(this)

    override fun onClose() {
        Logger.debug("AmazonRewardedAdapter - onClose() triggered")

        // Closing before a reward was granted means no reward is given
        if (!adDisplay.rewardListener.isDone) {
            // The reward is set only if nothing has set it yet, so an earlier grant is never
            // overwritten with false.
            adDisplay.rewardListener.set(false)
        }

        // The close is signalled after the reward outcome is settled, so anything reacting to the
        // close already finds rewardListener done.
        adDisplay.closeListener.set(true)
    }
}
