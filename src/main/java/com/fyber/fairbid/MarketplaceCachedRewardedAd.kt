/*
 * Wraps a marketplace rewarded ad as a display adapter. load passes the placement id, auction
 * response body and headers to the marketplace bridge, along with a load listener that holds this
 * adapter and the caller's fetch-result future. Display and availability both go through
 * rewardedAd, so until it is set, isAvailable returns false and displayOn reports NOT_READY
 * instead of showing.
 */
package com.fyber.fairbid

import android.app.Activity
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge
import com.fyber.marketplace.fairbid.bridge.MarketplaceRewardedAd
import org.json.JSONObject
import java.util.Map
import java.util.concurrent.ScheduledExecutorService

internal class MarketplaceCachedRewardedAd(
    provider: ActivityProvider,
    val placementId: String,
    val marketplaceBridge: MarketplaceBridge,
    executorService: ScheduledExecutorService,
) : AbstractDisplayAdapter(
    AdDisplay.newBuilder().build(),
    provider,
    executorService,
) {

    // Set by the load listener once the marketplace ad has been loaded
    var rewardedAd: MarketplaceRewardedAd? = null

    override fun displayOn(activity: Activity) {
        Logger.debug("MarketplaceCachedRewardedAd - show() called")
        // When rewardedAd is still null, this falls through to a NOT_READY event on the adapter's
        // own display stream, so a premature show is reported rather than silently dropped.
        rewardedAd?.b(activity, CachedRewardedAdListener(this))
            ?: adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
    }

    override fun isAvailable(): Boolean = rewardedAd?.isAvailable() ?: false

    override fun load(
        fetchResult: SettableFuture<DisplayableFetchResult>,
        auctionResponseBody: JSONObject,
        headers: Map<*, *>,
    ) {
        Logger.debug("MarketplaceCachedRewardedAd - load() called")
        marketplaceBridge.g(
            placementId,
            auctionResponseBody,
            headers,
            MarketplaceRewardedLoadListener(this, fetchResult)
        )
    }
}
