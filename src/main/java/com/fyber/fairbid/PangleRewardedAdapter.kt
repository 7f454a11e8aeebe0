/*
 * Adapts a Pangle rewarded ad to the shared cached-ad base. load sends a request through
 * PangleRewardedHolder and returns the base's fetchFuture, which the load listener settles. The ad
 * counts as available only when a cached PAGRewardedAd exists. displayOn attaches an interaction
 * listener and then shows the ad on the UI executor. With nothing cached, it reports NOT_READY
 * instead.
 */
package com.fyber.fairbid

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

internal class PangleRewardedAdapter(
    instanceId: String,
    context: Context,
    activityProvider: ActivityProvider,
    uiExecutorService: ExecutorService,
    executorService: ScheduledExecutorService
) : BaseCachedAd5<PAGRewardedAd>(instanceId, context, activityProvider, uiExecutorService, Constants.AdType.REWARDED, executorService) {

    private val pangleRewarded = PangleRewardedHolder
    override val logTag: String = "PangleRewardedAdapter"

    override fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult?> {
        Logger.debug("$logTag - load() called.")
        val pmnAd = fetchOptions.pmnAd

        val rewardedRequest = PAGRewardedRequest().apply {
            // Markup is set only when a programmatic ad is present and its markup is non-empty.
            // Otherwise the request carries no ad string, and only the instance id identifies what
            // to load.
            if (pmnAd != null && pmnAd.markup.isNotEmpty()) {
                setAdString(pmnAd.markup)
            }
        }
        pangleRewarded.loadAd(instanceId, rewardedRequest, PangleRewardedLoadListener(this))
        return fetchFuture
    }


    override fun isAvailable(): Boolean = cachedObject != null

    override fun displayOn(activity: Activity) {
        Logger.debug("$logTag - show() called")
        val rewardedAd = cachedObject
        if (rewardedAd != null) {
            // The listener is attached before show is scheduled, so it is in place for callbacks
            // coming from the show.
            rewardedAd.setAdInteractionListener(PangleRewardedAdListener(this))
            val uiExecutor = uiExecutorService
            // The show runs on the UI executor, while the listener setup above runs on the calling
            // thread.
            uiExecutor.execute { PangleRewardedAdapter.showAd(rewardedAd, activity) }
        } else {
            val eventStream = adDisplay.displayEventStream
            eventStream.sendEvent(DisplayResult.NOT_READY)
        }
    }

    companion object {
        private fun showAd(rewardedAd: PAGRewardedAd, activity: Activity) {
            rewardedAd.show(activity)
        }
    }
}
