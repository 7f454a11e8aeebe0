/*
 * Banner ad served through the marketplace bridge. load gives the bridge the placement id, auction
 * response, headers and a listener that holds the caller's fetch future. show later runs on the UI
 * executor to build a centered frame, attach bannerAd to it and emit a DisplayResult on adDisplay.
 * bannerAd starts null and is read only when the display task runs.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.marketplace.fairbid.bridge.MarketplaceBannerAd
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge
import org.json.JSONObject
import java.util.concurrent.ExecutorService

class MarketplaceCachedBannerAd(
    val uiThreadExecutorService: ExecutorService,
    val placementId: String,
    val marketplaceBridge: MarketplaceBridge,
    val context: Context
) : CachedAd {

    var bannerAd: MarketplaceBannerAd? = null

    val adDisplay = AdDisplay.newBuilder().build()

    override fun show(): AdDisplay {
        Logger.debug("MarketplaceCachedBannerAd - show() called")
        // Display the banner on the UI thread.
        uiThreadExecutorService.execute { displayBanner(this) }
        return adDisplay
    }

    override fun load(
        fetchResult: SettableFuture<DisplayableFetchResult>,
        auctionResponseBody: JSONObject,
        headers: Map<String, String>
    ) {
        Logger.debug("MarketplaceCachedBannerAd - load() called")

        val marketplaceBannerEventListener = MarketplaceBannerEventListener(this, fetchResult)

        // The fetchResult future is not completed here. It goes to the listener together with this
        // ad.
        marketplaceBridge.e(
            placementId,
            auctionResponseBody,
            headers,
            marketplaceBannerEventListener
        )
    }

    /**
     * Always reports available, whether or not bannerAd has been set.
     */
    override fun isAvailable(): Boolean = true

    private companion object {
        fun displayBanner(thiz: MarketplaceCachedBannerAd) {
            val frameLayout = CenteredFrameLayout(thiz.context)
            frameLayout.contentDescription = "FmpNetwork_Banner"
            frameLayout.tag = "FmpNetwork_Banner"

            val bannerWrapper = MarketplaceBannerWrapper(thiz.bannerAd, frameLayout)

            // If bannerAd is still null, the safe call skips attaching, yet a DisplayResult
            // wrapping the empty layout is still emitted below.
            thiz.bannerAd?.a(
                frameLayout,
                MarketplaceBannerEventsListener(
                    thiz,
                    bannerWrapper
                )
            )

            val displayResult = DisplayResult(bannerWrapper)

            thiz.adDisplay.displayEventStream.sendEvent(displayResult)
        }
    }

}
