/*
 * Loads a HyprMX interstitial placement on the UI executor and completes a pending fetch future
 * once the SDK reports whether an ad is available. The load callback resolves the ad registered in
 * AdsCache.fetchingAds under the placement's name, either as a success or as a no-fill failure.
 * show later moves that name's entry from fetchingAds to showingAds before asking the placement to
 * show. load's executor task must have run before isAvailable or show read the placement.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.Placement
import java.util.concurrent.ExecutorService

class HyprMXCachedInterstitialAd(
    private val hyprMXWrapper: HyprMxSessionConfig,
    val fetchFuture: SettableFuture<DisplayableFetchResult>,
    private val placementName: String,
    private val uiThreadExecutorService: ExecutorService
) : BaseCachedBannerAd() {

    /**
     * Assigned only inside load's executor task, so reading it before that task runs throws an
     * uninitialized-property error.
     */
    private lateinit var hyprmxPlacement: Placement
    private val adsCache: AdsCache = AdsCache
    private val adDisplay: AdDisplay = AdDisplay.newBuilder().build()

    fun load() {
        uiThreadExecutorService.execute {
            val placement = hyprMXWrapper.hyprMx.getPlacement(placementName)
            placement.loadAd { isAdAvailable ->
                // Resolve the pending fetch of the ad that is still waiting for this placement
                val cachedAd = AdsCache.fetchingAds[placement.name]
                if (cachedAd != null) {
                    if (isAdAvailable) {
                        // On success the entry stays in fetchingAds, so this check only stops an
                        // ad that was already taken out of the cache from being resolved.
                        if (cachedAd.adsCache.fetchingAds[placement.name] != null) {
                            cachedAd.fetchFuture.set(DisplayableFetchResult(cachedAd))
                        }
                    } else {
                        val error = HyprMXErrors.NO_FILL
                        // Removing the entry before setting the future means a repeated failure
                        // callback finds nothing and leaves the future untouched.
                        if (cachedAd.adsCache.fetchingAds.remove(placement.name) != null) {
                            cachedAd.fetchFuture.set(
                                DisplayableFetchResult(
                                    FetchFailure(
                                        HyprMXErrorMapper.toRequestFailure(error),
                                        error.toString()
                                    )
                                )
                            )
                        }
                    }
                }
            }
            this.hyprmxPlacement = placement
        }
    }

    override fun isAvailable(): Boolean {
        return hyprmxPlacement.isAdAvailable
    }

    /**
     * Returns the display at once, and the NOT_READY event or the show events arrive later from
     * the executor task.
     */
    override fun show(): AdDisplay {
        uiThreadExecutorService.execute {
            if (hyprmxPlacement.isAdAvailable) {
                adsCache.fetchingAds.remove(placementName)
                adsCache.showingAds[placementName] = this

                hyprmxPlacement.showAd(HyprMxShowCallbacks)
            } else {
                Logger.error("HyprMXCachedInterstitialAd - HyprMX ad is not ready.")
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            }
        }
        return adDisplay
    }
}
