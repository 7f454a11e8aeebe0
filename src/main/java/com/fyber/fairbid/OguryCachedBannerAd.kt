/*
 * Ogury banner as a cached ad. load picks a size from the fetch options and creates the view with
 * a listener that shares fetchFuture. It then starts either a markup-based load or a plain one.
 * show emits the view wrapped in a DisplayResult. The AdDisplay supports billable impression
 * callbacks. load must run before show, because bannerAd is lateinit.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ad.OguryBannerAdSize
import com.ogury.ad.OguryBannerAdView

class OguryCachedBannerAd(
    val oguryAPIWrapper: OguryApiWrapper,
    context: Context,
    adUnitId: String
) : AdUnitCachedAd(adUnitId, context,  AdDisplay.newBuilder()
    .supportsBillableImpressionCallback(true)
    .build(), false), FetchableAd {

    val fetchFuture = SettableFuture.create<DisplayableFetchResult>()
    /**
     * Reading this before load has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var bannerAd: OguryBannerAdView

    override fun load(fetchOptions: FetchOptions): SettableFuture<out DisplayableFetchResult> {
        Logger.debug("OguryCachedBannerAd - load() called")
        // Only MREC maps to 300x250. A missing banner option, a null size or any other size falls
        // to 320x50.
        val oguryBannerAdSize =
            when (fetchOptions.internalBannerOptions?.bannerSize) {
                BannerSize.MREC -> OguryBannerAdSize.MREC_300x250
                else -> OguryBannerAdSize.SMALL_BANNER_320x50
            }

        val oguryBannerAdView = OguryBannerAdView(
            context,
            adUnitId,
            oguryBannerAdSize,
            OguryApiWrapper.mediationTag
        )

        oguryBannerAdView.setListener(OguryCachedBannerListener(fetchFuture, this))

        bannerAd = oguryBannerAdView

        // When pmnAd carries markup, the view loads that markup. Otherwise, including when pmnAd
        // is null, it loads without markup.
        fetchOptions.pmnAd?.markup?.let {
            bannerAd.load(it)
        } ?: run {
            bannerAd.load()
        }

        // There is one future per object, so a second load hands the same future to a new listener
        // and returns it.
        return fetchFuture
    }

    override fun show(): AdDisplay {
        adDisplay.displayEventStream.sendEvent(DisplayResult(OguryBannerHandle(bannerAd)))
        Logger.debug(
            "OguryCachedInterstitialAd - show() called"
        )
        return adDisplay
    }

    override fun isAvailable() = true
}
