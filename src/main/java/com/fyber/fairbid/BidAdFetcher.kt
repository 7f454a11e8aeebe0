/*
 * Builds Amazon interstitial bid adapters on top of BaseBidFetcher. The base class receives the
 * shared fetch future, executors and wrappers, plus a callback that starts a fetch on a given
 * adapter with the fetchOptions captured here. createBidAdapter gives each new adapter the
 * requested bid and its bid info together with those shared resources.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class BidAdFetcher(
    fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    context: Context,
    activityProvider: ActivityProvider,
    apsApiWrapper: ApsApiWrapper,
    fetchOptions: FetchOptions,
    private val executorService: ScheduledExecutorService,
    decodePricePoint: (String?) -> DecodedAmazonPublicKey?,
) : BaseBidFetcher<AmazonInterstitialAdapter>(
    fetchResultFuture,
    uiThreadExecutorService,
    context,
    activityProvider,
    apsApiWrapper,
    decodePricePoint,
    { applyFetchOptions(fetchOptions, it) }
) {
    override fun createBidAdapter(
        requestedBid: Double,
        bidInfo: String
    ) = AmazonInterstitialAdapter(requestedBid, bidInfo, fetchResultFuture, uiThreadExecutorService, context, activityProvider, apsApiWrapper, executorService)
}

/**
 * Declared outside the class because a super-constructor argument cannot use members of the
 * instance being built; it only forwards the options to the adapter's fetch.
 */
private fun applyFetchOptions(fetchOptions: FetchOptions, adapter: AmazonInterstitialAdapter) {
    adapter.fetch(fetchOptions)
}
