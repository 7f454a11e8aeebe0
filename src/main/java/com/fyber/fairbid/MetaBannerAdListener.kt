/*
 * Bridges Meta banner callbacks to the SDK's banner handling. Load and error settle fetchResult, a
 * click sends true on the cached banner's click stream, and a logged impression sets its billable
 * impression listener. Every callback reaches into the same cached banner, which holds both the
 * Meta view and its display events.
 */
package com.fyber.fairbid

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class MetaBannerAdListener(
    private val bannerAd: MetaCachedBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : AdListener {
    /**
     * A load completes fetchResult with the cached banner; onError sets the failure.
     */
    override fun onAdLoaded(ad: Ad?) {
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    override fun onAdClicked(ad: Ad) {
        Logger.debug("MetaCachedBannerAd - onClick() triggered")
        bannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onError(ad: Ad, adError: AdError) {
        Logger.debug(
            "MetaCachedBannerAd - onError() triggered - ${adError.errorCode} - ${adError.errorMessage}."
        )
        // Releases the failed Meta banner before fetchResult is completed with the mapped failure
        // and Meta's error message.
        bannerAd.bannerAd.destroy()

        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    MetaErrorMapper.toRequestFailure(adError),
                    adError.errorMessage
                )
            )
        )
    }

    override fun onLoggingImpression(ad: Ad) {
        Logger.debug("MetaCachedBannerAd - onImpression() triggered")
        // Meta's impression logging callback is the point counted as a billable impression.
        bannerAd.adDisplay.billableImpressionListener.set(true)
    }
}
