/*
 * Wraps a loaded Google RewardedAd as a cached ad that always reports itself as available. Showing
 * it on an activity may first register the activity interceptor. It then attaches a
 * RewardedAdShowListener as both the full-screen content callback and the reward listener, and
 * runs the show call on the UI executor. The AdDisplay supports billable impression callbacks.
 */
package com.fyber.fairbid

import android.app.Activity
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.mediation.adapter.google.GoogleBaseNetworkAdapter
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

internal class RewardedCachedAd(
    private val rewardedAd: RewardedAd,
    activityProvider: ActivityProvider,
    private val uiExecutor: ExecutorService,
    private val activityInterceptor: ActivityResumedListener,
    private val adapter: GoogleBaseNetworkAdapter,
    executor: ScheduledExecutorService,
    private val shortNameForTag: String
) : BaseCachedAd(
    AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build(),
    activityProvider,
    executor
) {

    private val logTag = "${shortNameForTag}RewardedCachedAd"

    override fun isAvailable(): Boolean = true

    override fun displayOn(activity: Activity) {
        Logger.debug("$logTag - show() called")

        // The interceptor is registered only when the adapter enables ad transparency for rewarded
        // ads. The cast requires activityProvider to be a ContextReference, and a null application
        // skips registration.
        if (adapter.isAdTransparencyEnabledFor(Constants.AdType.REWARDED)) {
            (activityProvider as ContextReference).application?.registerActivityLifecycleCallbacks(activityInterceptor)
        }
        val adWrapper = RewardedAdShowListener(
            activityProvider,
            activityInterceptor,
            adDisplay,
            shortNameForTag
        )
        // The callback is assigned on the calling thread before show is posted to uiExecutor, so
        // it is already in place when show runs.
        rewardedAd.fullScreenContentCallback = adWrapper
        uiExecutor.execute {
            rewardedAd.show(activity, adWrapper)
        }
    }
}
