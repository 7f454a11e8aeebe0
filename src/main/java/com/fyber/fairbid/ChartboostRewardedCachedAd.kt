/*
 * Loads and shows a Chartboost rewarded ad for a given location. For programmatic loads, load
 * settles fetchFuture at once with a no-fill failure. Otherwise it creates the Rewarded with a
 * ChartboostRewardedCallback bound to this object, starts caching, and returns the same future.
 * show plays the ad only when it is cached, and otherwise reports NOT_READY through adDisplay.
 */
package com.fyber.fairbid

import com.chartboost.sdk.ads.Rewarded
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class ChartboostRewardedCachedAd(
    private val location: String
) : FetchableAd, CachedAd {
    private var rewardedAd: Rewarded? = null

    val adDisplay = AdDisplay.newBuilder().build()
    /**
     * Created once with the object and returned by every load call, so repeated loads hand back
     * the same future.
     */
    val fetchFuture = SettableFuture.create<DisplayableFetchResult?>()

    override fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult?> {
        Logger.debug("ChartboostRewardedCachedAd - load() called")
        if (fetchOptions.isPmnLoad) {
            fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.NO_FILL,
                        "Chartboost does not have programmatic rewarded ads."
                    )
                )
            )
            return fetchFuture
        }

        rewardedAd = Rewarded(location, ChartboostRewardedCallback(this))
        rewardedAd?.cache()
        return fetchFuture
    }

    override fun isAvailable(): Boolean {
        // True only once load has created a Rewarded that reports itself cached; before load,
        // rewardedAd is null and this is false.
        return rewardedAd?.isCached == true
    }

    override fun show(): AdDisplay {
        Logger.debug("ChartboostRewardedCachedAd - show() called")
        if (isAvailable() && rewardedAd != null) {
            rewardedAd!!.show()
        } else {
            Logger.error("ChartboostInterstitialCachedAd - Rewarded was not loaded")
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
