/*
 * Shows a preloaded Google interstitial as a cached ad. When ad transparency is enabled for
 * interstitials, displayOn first registers the activity interceptor for lifecycle callbacks. It
 * then attaches a show listener that reports through adDisplay and shows the ad on uiExecutor.
 */
package com.fyber.fairbid

import android.app.Activity
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.sdk.mediation.adapter.google.GoogleBaseNetworkAdapter
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class GoogleInterstitialCachedAd(
    private val interstitialAd: InterstitialAd,
    activityProvider: ActivityProvider,
    private val uiExecutor: ExecutorService,
    private val activityInterceptor: ActivityResumedListener,
    private val adapter: GoogleBaseNetworkAdapter,
    executor: ScheduledExecutorService,
    private val shortNameForTag: String,
) : BaseCachedAd(
    AdDisplay.newBuilder()
        .supportsBillableImpressionCallback(true)
        .build(),
    activityProvider,
    executor
) {

    private val tag: String = shortNameForTag + "InterstitialCachedAd"

    /**
     * Always reports the ad as available, with no expiry or consumption check here.
     */
    override fun isAvailable(): Boolean {
        return true
    }

    override fun displayOn(activity: Activity) {
        Logger.debug("$tag - show() called")

        if (adapter.isAdTransparencyEnabledFor(Constants.AdType.INTERSTITIAL)) {
            (activityProvider as ContextReference).application?.let { app ->
                app.registerActivityLifecycleCallbacks(activityInterceptor)
            }
        }

        // The callback is set before show is queued, so every full-screen event after show reaches
        // the listener and adDisplay.
        interstitialAd.fullScreenContentCallback =
            InterstitialAdShowListener(
                activityProvider,
                activityInterceptor,
                adDisplay,
                shortNameForTag
            )

        // show runs on uiExecutor, not on the calling thread.
        uiExecutor.execute {
            interstitialAd.show(activity)
        }
    }
}
