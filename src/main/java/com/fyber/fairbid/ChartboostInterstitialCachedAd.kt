/*
 * Loads and shows a Chartboost interstitial for one location behind the FetchableAd and CachedAd
 * contracts. load() either fails at once for programmatic (PMN) requests or creates an
 * Interstitial wired to a ChartboostInterstitialCallback that gets this instance, then starts
 * caching it. fetchFuture and adDisplay are created once per instance and returned to callers, so
 * every load() and show() call hands back these same objects. show() checks isAvailable() first
 * and reports NOT_READY on the AdDisplay instead of showing when nothing is cached.
 */
package com.fyber.fairbid

import com.chartboost.sdk.ads.Interstitial
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class ChartboostInterstitialCachedAd(
    private val location: String
) : FetchableAd, CachedAd {

    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()

    /**
     * One future per instance: a second load() returns the same future, whether or not it has
     * already been set.
     */
    val fetchFuture: SettableFuture<DisplayableFetchResult> = SettableFuture.create()

    private var interstitial: Interstitial? = null

    override fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        Logger.debug("ChartboostInterstitialCachedAd - load() called")

        // A programmatic load never reaches Chartboost; the future is set to a NO_FILL failure at
        // once and interstitial stays null.
        if (fetchOptions.isPmnLoad) {
            fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.NO_FILL,
                        "Chartboost does not have programmatic interstitials."
                    )
                )
            )
        } else {
            val ad = Interstitial(
                location,
                ChartboostInterstitialCallback(this)
            )
            // The ad is stored before cache() starts, so isAvailable() can check its cache state
            // later.
            interstitial = ad
            ad.cache()
        }
        return fetchFuture
    }

    override fun isAvailable(): Boolean {
        // False when load() never created an interstitial (for example after a PMN load) or when
        // it has not finished caching.
        return interstitial?.isCached() == true
    }

    override fun show(): AdDisplay {
        Logger.debug("ChartboostInterstitialCachedAd - show() called")
        // When the ad is not ready, NOT_READY goes out on the display stream and the same
        // AdDisplay is still returned, so the caller learns of the failure through events rather
        // than a null.
        if (!isAvailable() || interstitial == null) {
            Logger.error("ChartboostInterstitialCachedAd - Interstitial was not loaded")
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            interstitial?.show()
        }
        return adDisplay
    }
}
