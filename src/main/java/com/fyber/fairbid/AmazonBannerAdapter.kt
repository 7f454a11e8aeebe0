/*
 * Wraps an Amazon bid as a fetchable banner. For programmatic loads, load fails at once. Otherwise
 * it creates a DTBAdView on the UI thread executor and asks it to fetch the stored bid info. In
 * both cases load returns the fetch future it was constructed with. On the banner path, load
 * itself does not set that future; the AmazonBannerListener is given the adapter instead.
 */
package com.fyber.fairbid

import android.content.Context
import com.amazon.device.ads.DTBAdView
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/**
 * Amazon banner ad that loads a [DTBAdView] for the given bid info
 */
internal class AmazonBannerAdapter(price: Double,
                                   private val bidInfo: String,
                                   private val width: Int,
                                   private val height: Int,
                                   fetchFuture: SettableFuture<DisplayableFetchResult>,
                                   private val uiThreadExecutorService: ExecutorService,
                                   private val context: Context,
                                   private val apsApiWrapper: ApsApiWrapper,
                                   private val screenUtils: ScreenUtils) : PendingFetch(price, fetchFuture), FetchableAd {
    
    /** The [DTBAdView] instance */
    private var adView: DTBAdView? = null
    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()
    
    override fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // Programmatic loads complete the future immediately with a NO_FILL failure and never
        // touch the UI thread.
        if (fetchOptions.isPmnLoad) {
            fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "AmazonBannerAdapter - Amazon does not have programmatic banners.")))
        } else {
            Logger.debug("AmazonBannerAdapter - load() called")
            uiThreadExecutorService.execute { loadAd(this) }
        }
        return fetchFuture
    }
    
    companion object {
        /**
         * Loads the asset into the [DTBAdView]
         * @param amazonBannerAdapter whose [DTBAdView.fetchAd] we want to load
         */
        private fun loadAd(amazonBannerAdapter: AmazonBannerAdapter) {
            // The view is built on the UI thread executor and stored in adView, and then fetchAd
            // runs with the bid string.
            amazonBannerAdapter.adView = DTBAdView(amazonBannerAdapter.context, AmazonBannerListener(amazonBannerAdapter)).apply {
                fetchAd(amazonBannerAdapter.bidInfo)
            }
        }
    }
}
