/*
 * Loads a Bigo interstitial for one slot and exposes the load as a future. fetchAd builds the
 * request, adds the programmatic bid markup when FetchOptions carries a PMN ad, and starts the
 * load with a listener that holds the future.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import sg.bigo.ads.api.InterstitialAdLoader
import sg.bigo.ads.api.InterstitialAdRequest

internal class BigoInterstitialAdapter(
    private val slotId: String,
    private val extJsonString: String,
    private val bigoAdsApiWrapper: BigoAdsApiWrapper = BigoAdsApiWrapper
) : FetchableAd {

    override fun fetchAd(fetchOptions: FetchOptions): SettableFuture<Any> {
        Logger.debug("BigoAdsInterstitialAdapter - load() called")
        // The future is returned before loading finishes. It is handed to
        // BigoInterstitialLoadListener, and its outcome depends on that listener.
        val future = SettableFuture.create<Any>()

        val pmnAd = fetchOptions.pmnAd
        pmnAd?.let { Logger.debug("BigoAdsInterstitialAdapter - PMN = $it") }
        val request = InterstitialAdRequest.Builder().withSlotId(slotId).apply {
            pmnAd?.let { withBid(it.markup) }
        }.build()

        InterstitialAdLoader.Builder()
            .withAdLoadListener(BigoInterstitialLoadListener(future))
            .withExt(extJsonString)
            .build()
            .loadAd(request)

        return future
    }
}
