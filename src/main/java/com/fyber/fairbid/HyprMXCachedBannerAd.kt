/*
 * Holds one HyprMX banner for a placement. load() posts the banner creation to the UI executor;
 * the banner size depends on whether the device is a tablet. show() removes the placement from
 * AdsCache.cachedAds and hands back the shared adDisplay at once. The display result is posted to
 * the UI executor later: it carries the wrapped banner if one was created, otherwise NOT_READY.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.hyprmx.android.sdk.banner.HyprMXBannerSize
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import java.util.concurrent.ExecutorService

/**
 * Class is used for cached banner ad.
 *
 * @property hyprMXWrapper The HyprMX wrapper.
 * @property context The context.
 * @property fetchFuture The fetch future.
 * @property placementName The placement name.
 * @property uiThreadExecutorService The executor service.
 * @property adsCache The ads cache class used to store ads.
 * @property screenUtils The screen utils significant for banners.
 */
class HyprMXCachedBannerAd(
    private val hyprMXWrapper: HyprMxSessionConfig,
    private val context: Context,
    val fetchFuture: SettableFuture<DisplayableFetchResult>,
    private val placementName: String,
    private val uiThreadExecutorService: ExecutorService,
    private val adsCache: AdsCache,
    private val screenUtils: ScreenUtils
) : BaseCachedBannerAd() {

    /**
     * Assigned before loadAd is called, so a show() posted after loadBannerView gets the wrapper
     * even if HyprMX has not finished loading.
     */
    private var loadedBannerView: HyprMXBannerWrapper? = null
    private val hyprMXBannerViewFactory = HyprMXBannerViewFactory()

    /**
     * The same AdDisplay is returned by every show() call, and the display result reaches callers
     * through its displayEventStream.
     */
    val adDisplay = AdDisplay.newBuilder().build()

    override fun show(): AdDisplay {
        Logger.debug("HyprMXCachedBannerAd - show() triggered")
        AdsCache.cachedAds.remove(placementName)
        uiThreadExecutorService.execute { notifyShowResult(adDisplay) }
        return adDisplay
    }

    /**
     * Returns true whether or not a banner has been created or loaded.
     */
    override fun isAvailable() = true

    fun load() {
        Logger.debug("HyprMXCachedBannerAd - load() triggered")
        uiThreadExecutorService.execute { loadBannerView() }
    }

    /**
     * Runs on the UI executor, so it sees loadedBannerView only if loadBannerView ran first on
     * that executor.
     */
    private fun notifyShowResult(adDisplay: AdDisplay) {
        loadedBannerView?.let { displayResult ->
            adDisplay.displayEventStream.sendEvent(DisplayResult(displayResult))
        } ?: adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
    }

    private fun loadBannerView() {
        val placement = hyprMXWrapper.hyprMx.getPlacement(placementName)

        // A tablet gets a 728x90 custom size; any other device gets 320x50.
        val adSize = if (screenUtils.isTablet) {
            HyprMXBannerSize.HyprMXAdSizeCustom(728, 90)
        } else {
            HyprMXBannerSize.HyprMXAdSizeCustom(320, 50)
        }

        // One listener instance is passed both to setListener and to loadAd, together with the
        // placement looked up above.
        val currentVisibilityListener =
            HyprMXAdListener(this, placement)

        val bannerView = HyprMXBannerView(context, null, placementName, adSize)
        bannerView.setListener(currentVisibilityListener)
        loadedBannerView = HyprMXBannerWrapper(bannerView)
        bannerView.loadAd(currentVisibilityListener)
    }
}
