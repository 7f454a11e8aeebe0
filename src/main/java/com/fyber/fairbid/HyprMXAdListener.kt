package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.hyprmx.android.sdk.banner.HyprMXBannerListener
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.HyprMXLoadAdListener
import com.hyprmx.android.sdk.placement.Placement

/**
 * The load outcome settles the cached ad's fetch, and clicks reach it as a click event. Close and
 * impression are only logged, and the other callbacks do nothing.
 */
class HyprMXAdListener(
    private val cachedAd: HyprMXCachedBannerAd,
    private val placement: Placement
) : HyprMXBannerListener, HyprMXLoadAdListener {


    /**
     * A fill hands the cached ad to the fetch. A failure takes the placement out of the cache, as
     * show() does, so a later fetch loads it again.
     */
    override fun onAdLoaded(success: Boolean) {
        if (success) {
            cachedAd.fetchFuture.set(DisplayableFetchResult(cachedAd))
        } else {
            val error = HyprMXErrors.NO_FILL
            AdsCache.cachedAds.remove(placement.name)
            cachedAd.fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        error.toRequestFailure(),
                        error.toString()
                    )
                )
            )
        }
    }

    override fun onAdClosed(view: HyprMXBannerView) {
        Logger.debug("HyprMXCachedBannerAd - onClose() triggered")
    }

    override fun onAdImpression(view: HyprMXBannerView) {
        Logger.debug("HyprMXCachedBannerAd - onImpression() triggered")
    }

    override fun onAdClicked(view: HyprMXBannerView) {
        Logger.debug("HyprMXCachedBannerAd - onClick() triggered")
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdLeftApplication(view: HyprMXBannerView) {/** not used **/
    }

    override fun onAdOpened(view: HyprMXBannerView) {/** not used **/
    }

}
