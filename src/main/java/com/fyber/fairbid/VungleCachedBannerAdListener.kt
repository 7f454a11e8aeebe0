/*
 * Passes Vungle banner callbacks on to a cached banner ad. Clicks and impressions are forwarded to
 * its adDisplay, a load failure completes the fetch future, and the other callbacks only log.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError

internal class VungleCachedBannerAdListener(
    private val cachedBannerAd: VungleCachedBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : BannerAdListener {
    override fun onAdClicked(baseAd: BaseAd) {
        Logger.debug("VungleBannerAdListener - onAdClicked() called")
        Logger.debug("VungleCachedBannerAd - onClick() triggered")
        // Each click emits true on the click stream, so repeated clicks each produce their own
        // event.
        cachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdEnd(baseAd: BaseAd) {
        Logger.debug("VungleBannerAdListener - onAdEnd() called")
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        Logger.debug("VungleBannerAdListener - onAdFailedToLoad() called with error: ${adError.message}")
        Logger.debug("VungleCachedBannerAd - onFetchError() triggered - id: ${cachedBannerAd.instanceId} - message: ${adError.localizedMessage}.")
        // VungleErrorMapper translates the Vungle error into a request failure, and the error's
        // message is carried with that failure into the fetch future.
        fetchResult.set(
            DisplayableFetchResult(FetchFailure(VungleErrorMapper.toRequestFailure(adError), adError.errorMessage))
        )
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        Logger.debug("VungleBannerAdListener - onAdFailedToPlay() called with error: ${adError.message}")
    }

    override fun onAdImpression(baseAd: BaseAd) {
        Logger.debug("VungleBannerAdListener - onAdImpression() called")
        Logger.debug("VungleCachedBannerAd - onImpression() triggered")
        // Each impression is treated as billable and sets the display's billable-impression
        // listener to true.
        cachedBannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        Logger.debug("VungleBannerAdListener - onAdLeftApplication() called")
    }

    override fun onAdLoaded(bannerAd: BaseAd) {
    }

    override fun onAdStart(baseAd: BaseAd) {
        Logger.debug("VungleBannerAdListener - onAdStart() called")
    }
}
