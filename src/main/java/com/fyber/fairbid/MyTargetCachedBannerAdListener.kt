/*
 * Turns MyTarget banner view callbacks into fetch results and click events for one cached banner.
 * A load completes the fetch future with the banner, a no-ad completes it with a no-fill failure,
 * and clicks go to the banner's AdDisplay.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.my.target.ads.MyTargetView
import com.my.target.common.models.IAdLoadingError

internal class MyTargetCachedBannerAdListener(
    private val bannerAd: MyTargetCachedBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : MyTargetView.MyTargetViewListener {

    override fun onLoad(banner: MyTargetView) {
        Logger.debug("MyTargetCachedBannerAd - onLoad() triggered")
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    override fun onShow(banner: MyTargetView) {
        // Impressions are only logged here, and nothing is sent on any stream.
        Logger.debug("MyTargetCachedBannerAd - onImpression() triggered")
    }

    override fun onClick(banner: MyTargetView) {
        Logger.debug("MyTargetCachedBannerAd - onClick() triggered")
        bannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onNoAd(error: IAdLoadingError, banner: MyTargetView) {
        Logger.debug("MyTargetCachedBannerAd - onError() triggered - ${error.message}.")
        // The banner view is destroyed before the no-fill failure, carrying MyTarget's error
        // message, is set on the future.
        banner.destroy()
        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    RequestFailure.NO_FILL,
                    error.message
                )
            )
        )
    }
}
