/*
 * Loads one Unity banner for a placement and exposes it through a single AdDisplay. load needs a
 * foreground activity: without one it fails at once with noActivity, and otherwise it builds and
 * loads the banner on the UI thread. The banner's listener gets both the fetch future and this
 * cached ad to report the load. show emits either a wrapped banner or NOT_READY on the same
 * display stream.
 */
package com.fyber.fairbid

import android.app.Activity
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.util.concurrent.ExecutorService

class UnityBannerCachedAd(
    private val placementId: String,
    private val screenUtils: ScreenUtils,
    private val activityProvider: ActivityProvider,
    private val uiThreadExecutorService: ExecutorService
) : BaseCachedAd() {

    private var bannerView: BannerView? = null

    /**
     * One AdDisplay is created per cached ad. Every show call sends its result to this same
     * instance.
     */
    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()

    fun load(fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("UnityAdsBannerCachedAd - load() called")

        // The activity is read on the calling thread before the hop to the UI executor, so the
        // banner is built with the activity that was in the foreground at call time.
        val activity = activityProvider.foregroundActivity

        if (activity != null) {
            uiThreadExecutorService.execute {
                loadBanner(activity, fetchResult)
            }
        } else {
            fetchResult.set(DisplayableFetchResult(FetchFailure.noActivity))
        }
    }

    /**
     * Becomes true as soon as loadBanner creates the view, which is before the banner's load has
     * finished.
     */
    override val isAvailable
        get() = bannerView != null

    override fun show(): AdDisplay {
        Logger.debug("UnityAdsBannerCachedAd - show() called")
        val adDisplay = adDisplay
        bannerView?.let { banner ->
            adDisplay.displayEventStream.sendEvent(DisplayResult(UnityBannerWrapper(banner, screenUtils)))
        } ?: adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)

        return adDisplay
    }

    private fun loadBanner(
        activity: Activity,
        fetchResult: SettableFuture<DisplayableFetchResult>
    ) {
        bannerView = BannerView(
            /* activity = */ activity,
            /* placementId = */ placementId,
            /* unityBannerSize = */ if (screenUtils.isTablet()) UnityBannerSize(728, 90) else
                UnityBannerSize(320, 50)
        ).apply {
            // The listener is attached before load() is called, so it is in place for every load
            // callback.
            listener = UnityBannerListener(fetchResult, this@UnityBannerCachedAd)
            load()
        }
    }
}
