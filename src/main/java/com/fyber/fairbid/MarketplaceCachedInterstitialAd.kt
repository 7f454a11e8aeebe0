/*
 * Connects a marketplace interstitial to the display-adapter flow. loadFromAuction passes the
 * auction response and headers to the bridge, along with a load listener that wraps this adapter
 * and the fetch future. displayOn later uses the marketplaceAd field to show on a given activity,
 * so availability and display both depend on that field being non-null.
 */
package com.fyber.fairbid

import android.app.Activity
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge
import com.fyber.marketplace.fairbid.bridge.MarketplaceInterstitialAd
import org.json.JSONObject
import java.util.concurrent.ScheduledExecutorService

internal class MarketplaceCachedInterstitialAd(
    activityProvider: ActivityProvider,
    private val placementId: String,
    private val marketplaceBridge: MarketplaceBridge,
    executorService: ScheduledExecutorService,
) : AbstractDisplayAdapter(AdDisplay.newBuilder().build(), activityProvider, executorService) {

    /**
     * Never assigned in this class; while it is null, isAvailable returns false and displayOn
     * reports NOT_READY.
     */
    var marketplaceAd: MarketplaceInterstitialAd? = null

    public override fun loadFromAuction(
        fetchResult: SettableFuture<*>,
        auctionResponseBody: JSONObject,
        headers: Map<String, String>,
    ) {
        Logger.debug("MarketplaceCachedInterstitialAd - load() called")
        marketplaceBridge.f(
            placementId,
            auctionResponseBody,
            headers,
            MarketplaceInterstitialLoadListener(this, fetchResult.typed())
        )
    }

    /**
     * Unchecked cast of the star-projected future; generics are erased, so a wrong element type
     * only surfaces when a value is read back.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> SettableFuture<*>.typed(): SettableFuture<T> = this as SettableFuture<T>

    public override fun isAvailable(): Boolean {
        return marketplaceAd?.isAvailable() ?: false
    }

    public override fun displayOn(activity: Activity) {
        Logger.debug("MarketplaceCachedInterstitialAd - show() called")

        // The elvis branch runs when marketplaceAd is null, or when the call itself yields null.
        marketplaceAd?.b(
            activity,
            MarketplaceShowListener(this),
        ) ?: adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
    }
}
