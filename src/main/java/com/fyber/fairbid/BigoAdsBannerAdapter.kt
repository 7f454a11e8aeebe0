/*
 * Requests a Bigo banner ad for a slot and returns a future for the result. load maps the
 * requested banner size and adds any programmatic bid markup to the request. It then starts a
 * BannerAdLoader whose BigoBannerLoadListener gets the same future, so the result comes through
 * that listener rather than from load.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import sg.bigo.ads.api.AdSize
import sg.bigo.ads.api.BannerAdLoader
import sg.bigo.ads.api.BannerAdRequest

class BigoAdsBannerAdapter(
    val slotId: String,
    val extJsonString: String,
    val screenUtils: ScreenUtils,
) : FetchableAd {

    val bigoAdsApiWrapper = BigoAdsApiWrapper

    /**
     * Loads an ad with the specified [fetchOptions].
     *
     * @param fetchOptions The fetch options for the ad.
     */
    override fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        Logger.debug("BigoAdsBannerAdapter - load() called")
        fetchOptions.pmnAd?.apply {
            Logger.debug("BigoAdsBannerAdapter - PMN = $this")
        }
        val fetchFuture = SettableFuture.create<DisplayableFetchResult>()

        // Only MEDIUM_RECTANGLE picks the medium rectangle; null options, a null size or any other
        // size fall back to AdSize.BANNER.
        val adSize =
            when (fetchOptions.internalBannerOptions?.bannerSize) {
                BannerSize.MEDIUM_RECTANGLE -> AdSize.MEDIUM_RECTANGLE
                else -> AdSize.BANNER
            }

        val pmnAd = fetchOptions.pmnAd
        val builder = BannerAdRequest.Builder()
            .withSlotId(slotId)
            .withAdSizes(adSize)
        // Without a PMN ad, the request carries no bid markup and is a plain slot request.
        if (pmnAd != null) {
            builder.withBid(pmnAd.markup)
        }
        val request = builder.build()
        // The listener gets the future, the chosen size and screenUtils; extJsonString goes to the
        // loader, not to the request.
        BannerAdLoader.Builder()
            .withAdLoadListener(
                BigoBannerLoadListener(
                    fetchFuture = fetchFuture,
                    adSize = adSize,
                    screenUtils = screenUtils
                )
            )
            .withExt(extJsonString)
            .build()
            .loadAd(request)

        // The future is returned before loading ends; load itself never completes it.
        return fetchFuture
    }
}
