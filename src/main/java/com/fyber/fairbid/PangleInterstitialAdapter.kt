/*
 * Pangle interstitial adapter built on BaseCachedAd5 with PAGInterstitialAd. Loading builds a
 * PAGInterstitialRequest, adds programmatic markup when there is any, and hands the request to
 * PangleInterstitialHelper with a load listener bound to this adapter. It then returns the
 * adapter's fetchFuture. Display checks cachedAd, attaches an interaction listener, and then shows
 * the ad on the UI executor.
 */
package com.fyber.fairbid

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class PangleInterstitialAdapter(
    instanceId: String,
    context: Context,
    activityProvider: ActivityProvider,
    uiExecutorService: ExecutorService,
    executorService: ScheduledExecutorService
) : BaseCachedAd5<PAGInterstitialAd>(
    instanceId,
    context,
    activityProvider,
    uiExecutorService,
    Constants.AdType.INTERSTITIAL,
    executorService
) {
    override val logTag = "PangleInterstitialAdapter"
    /**
     * Availability depends only on whether an ad is cached.
     */
    override val isAvailable: Boolean
        get() = cachedAd != null

    val interstitialHelper = PangleInterstitialHelper
    override fun getLoadCommand(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        Logger.debug("$logTag - load() called.")
        val pmnAd = fetchOptions.pmnAd
        val pangleRequest = PAGInterstitialRequest()
        // Programmatic ads carry their markup in the request
        if (pmnAd != null && pmnAd.markup.isNotEmpty()) {
            pangleRequest.setAdString(pmnAd.markup)
        }

        val loadListener = PangleInterstitialLoadListener(this)

        interstitialHelper.load(instanceId, pangleRequest, loadListener)
        // The adapter's fetchFuture is returned rather than a future created in this method.
        return fetchFuture
    }

    override fun displayOn(activity: Activity) {
        val cachedAd = cachedAd as PAGInterstitialAd?
        if (cachedAd == null) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            return
        }

        // The listener is attached before show is queued, so it is in place when the ad appears.
        cachedAd.setAdInteractionListener(PangleInterstitialListener(this))

        // show runs on uiExecutorService, so displayOn can return before the ad is on screen.
        uiExecutorService.execute {
            showPagAd(cachedAd, activity)
        }

    }

    companion object {
        private fun showPagAd(cachedAd: PAGInterstitialAd, activity: Activity) {
            cachedAd.show(activity)
        }
    }
}
