/*
 * Turns Ogury banner callbacks into results for a cached banner. Load outcomes complete
 * fetchResult, impressions and clicks go to the banner's AdDisplay, and closing is ignored. A load
 * completes the future with the OguryCachedBannerAd itself.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryBannerAdView
import com.ogury.ad.OguryBannerAdViewListener

class OguryCachedBannerListener(
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
    private val oguryCachedBannerAd: OguryCachedBannerAd
): OguryBannerAdViewListener {
    /**
     * A load completes fetchResult with the cached banner.
     */
    override fun onAdLoaded(adView: OguryBannerAdView?) {
        fetchResult.set(DisplayableFetchResult(oguryCachedBannerAd))
    }

    override fun onAdError(ad: OguryBannerAdView, error: OguryAdError) {
        // Errors that the classifier marks as no-fill become NO_FILL. Any other error gets the
        // failure type chosen by OguryErrorClassifier.toRequestFailure. Both keep the Ogury
        // message.
        if (OguryErrorClassifier.isNoFill(error)) {
            fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error.message)))
        } else {
            fetchResult.set(DisplayableFetchResult(FetchFailure(OguryErrorClassifier.toRequestFailure(error), error.message)))
        }
        Logger.debug("OguryCachedInterstitialAd - onLoadError")
    }

    override fun onAdImpression(ad: OguryBannerAdView) {
        // An impression counts as billable, and no display success event is sent from this
        // listener.
        oguryCachedBannerAd.adDisplay.billableImpressionListener.set(true)
        Logger.debug("OguryCachedInterstitialAd - onBillableImpression() called")
    }

    /**
     * Closing a banner sends nothing to AdDisplay.
     */
    override fun onAdClosed(ad: OguryBannerAdView) {
    }

    override fun onAdClicked(ad: OguryBannerAdView) {
        oguryCachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
    }
}
