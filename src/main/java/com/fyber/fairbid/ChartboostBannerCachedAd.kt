/*
 * Caches and shows a Chartboost banner for one location within the mediation fetch and show flow.
 * load answers programmatic loads with a no-fill failure; otherwise it picks a size, then creates
 * and caches a Banner whose ChartboostBannerListener gets this object. show wraps the banner in a
 * display result, shows it and sends the result on the event stream of adDisplay. The future and
 * adDisplay are created once per instance, so every load and show call returns those same objects.
 */
package com.fyber.fairbid

import android.content.Context
import com.chartboost.sdk.ads.Banner
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class ChartboostBannerCachedAd(
    val chartboostApiWrapper: ChartboostApiWrapper,
    val screenUtils: ScreenUtils,
    val context: Context,
    val location: String,
) : FetchableAd, CachedAd {

    val adDisplay =
        AdDisplay.newBuilder().build()

    val fetchFuture = SettableFuture.create<DisplayableFetchResult>()

    var banner: Banner? = null

    override fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        Logger.debug("ChartboostBannerCachedAd - load() called")

        // Programmatic loads stop here with NO_FILL and no Banner is created, so a later show has
        // no banner to display.
        if (fetchOptions.isPmnLoad) {
            fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.NO_FILL,
                        "Chartboost does not have programmatic banners."
                    )
                )
            )
            return fetchFuture
        }

        val bannerSize =
            when (fetchOptions.internalBannerOptions?.bannerSize) {
                // A missing size is handled like BANNER: LEADERBOARD on tablets, STANDARD
                // otherwise.
                null -> {
                    if (screenUtils.isTablet()) {
                        Banner.BannerSize.LEADERBOARD
                    } else Banner.BannerSize.STANDARD
                }
                BannerSize.MEDIUM_RECTANGLE -> Banner.BannerSize.MEDIUM
                BannerSize.BANNER -> {
                    if (screenUtils.isTablet()) {
                        Banner.BannerSize.LEADERBOARD
                    } else Banner.BannerSize.STANDARD
                }
            }

        //create the Banner.
        banner = Banner(
            context,
            location,
            bannerSize,
            ChartboostBannerListener(this)
        )
        //Make the call to cache it.
        banner!!.cache()

        // Except on the programmatic path, load returns the future without completing it.
        return fetchFuture
    }

    override fun show(): AdDisplay {
        // If load never created a banner, the result wraps null and banner?.show() does nothing,
        // but the event is still sent.
        val displayResult = DisplayResult(
            banner?.let { ChartboostBannerDisplay(it, screenUtils = screenUtils) }
        )

        banner?.show()
        adDisplay.displayEventStream.sendEvent(displayResult)
        return adDisplay
    }

    override fun isAvailable(): Boolean {
        return true
    }
}
