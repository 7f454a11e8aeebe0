/*
 * Fetches an Amazon banner bid through the shared BaseBidFetcher flow. The base class receives a
 * callback that loads each created adapter with this request's fetch options, and createAdapter
 * builds an adapter for a decoded price and bid info at this banner's width and height.
 */
package com.fyber.fairbid

import android.content.Context

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.utils.ScreenUtils

import java.util.concurrent.ExecutorService

internal class ApsBannerRequest(
    private val width: Int,
    private val height: Int,
    private val screenUtils: ScreenUtils,
    fetchOptions: FetchOptions,
    fetchResultFuture: SettableFuture<*>,
    uiThreadExecutor: ExecutorService,
    context: Context,
    activityProvider: ActivityProvider,
    apsApiWrapper: ApsApiWrapper,
    decodePricePoint: (String) -> Double?
) : BaseBidFetcher<AmazonBannerAdapter>(
    fetchResultFuture,
    uiThreadExecutor,
    context,
    activityProvider,
    apsApiWrapper,
    decodePricePoint,
    {
        /**
         * Arguments to the superclass constructor cannot use this instance, so the load step goes
         * through a companion function and captures only fetchOptions.
         */
        loadAdapter(fetchOptions, it)
    }
) {
    private companion object {
        private fun loadAdapter(
            fetchOptions: FetchOptions,
            adapter: AmazonBannerAdapter
        ) {
            adapter.load(fetchOptions)
        }
    }

    // Besides this request's own fields, it reuses the future, executor, context and API wrapper
    // held by the base class, so every adapter reports into the same fetch result future.
    override fun createAdapter(price: Double, bidInfo: String) =
        AmazonBannerAdapter(
            price,
            bidInfo,
            width,
            height,
            fetchResultFuture,
            uiThreadExecutor,
            context,
            apsApiWrapper,
            screenUtils
        )
}
