/*
 * Wraps an AppLovin banner view for mediation. The view is built on the UI executor at
 * construction, load() queues a request on that executor, and show() queues a display result for
 * adDisplay. If the executor runs tasks in submission order, the view exists before load or show
 * reads it. A missing view fails the fetch through fetchFuture; otherwise AppLovinCachedAdListener
 * receives the view's callbacks.
 */
package com.fyber.fairbid

import android.content.Context
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

internal class AppLovinBannerAd constructor(
        private val instanceId: String,
        context: Context,
        deviceUtils: ScreenUtils,
        appLovinSdk: AppLovinSdk,
        val fetchFuture: SettableFuture<DisplayableFetchResult>,
        private val uiThreadExecutorService: ExecutorService,
        val adDisplay: AdDisplay,
        private val bannerAdFactory: BannerAdFactory,
) : BannerAdBase() {
    private var adView: AppLovinAdView? = null
    /**
     * Tablets get LEADER and every other device gets BANNER; the size is fixed once, at
     * construction.
     */
    private val adSize =
            if (deviceUtils.isTablet) AppLovinAdSize.LEADER else AppLovinAdSize.BANNER

    init {
        // Creation is posted rather than run inline, so adView stays null until this task runs.
        uiThreadExecutorService.execute { createAdView(appLovinSdk, context) }
    }

    private fun createAdView(appLovinSdk: AppLovinSdk, context: Context) {
        adView = AppLovinAdView(appLovinSdk, adSize, instanceId, context)
    }

    private fun startAdLoad() {
        // With no view, the fetch fails at once with CONFIGURATION_ERROR and nothing is loaded.
        if (adView == null) {
            val error =
                    FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No banner ad")
            fetchFuture.set(DisplayableFetchResult(error))
        } else {
            // One listener instance, given this ad, serves the load, click and display callbacks.
            val cachedAdListener = AppLovinCachedAdListener(this)
            adView!!.apply {
                setAdLoadListener(cachedAdListener)
                setAdClickListener(cachedAdListener)
                setAdDisplayListener(cachedAdListener)
                loadNextAd()
            }
        }
    }

    override fun show(): AdDisplay {
        // adDisplay is returned immediately and the outcome arrives later on its display event
        // stream.
        uiThreadExecutorService.execute { sendShowResult(adDisplay) }
        return adDisplay
    }

    private fun sendShowResult(adDisplay: AdDisplay) {
        // With a view, sends a result wrapping it; with none, sends NOT_READY on the same stream.
        adView?.let {
            val displayResult = DisplayResult(AppLovinAdDisplay(it))
            adDisplay.displayEventStream.sendEvent(displayResult)
        } ?: adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
    }

    override fun isAvailable(): Boolean {
        // AppLovin BannerAd is always available
        return true
    }

    /**
     * The load is queued on the UI executor, behind view creation.
     */
    fun load() {
        uiThreadExecutorService.execute { startAdLoad() }
    }
}
