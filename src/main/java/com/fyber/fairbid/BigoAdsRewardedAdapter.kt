/*
 * Loads a BigoAds rewarded video for one slot and returns a future that the load listener
 * completes. When the fetch options carry a programmatic ad, its markup is attached to the request
 * as the bid; otherwise a plain slot request is built. The ext JSON string is given to the loader,
 * not to the request.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import sg.bigo.ads.api.RewardVideoAdLoader
import sg.bigo.ads.api.RewardVideoAdRequest

class BigoAdsRewardedAdapter(
    private val slotId: String,
    private val extJsonString: String,
) : FetchableAd {
    private val bigoAdsApiWrapper: BigoAdsApiWrapper = BigoAdsApiWrapper
    
    override fun fetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        Logger.debug("BigoAdsRewardedAdapter - load() called")
        val future = SettableFuture.create<DisplayableFetchResult>()

        fetchOptions.pmnAd?.let {
            Logger.debug("BigoAdsRewardedAdapter - PMN = $it")
        }

        val pmnAd = fetchOptions.pmnAd
        val requestBuilder = RewardVideoAdRequest.Builder().withSlotId(slotId)
        if (pmnAd != null) {
            requestBuilder.withBid(pmnAd.markup)
        }
        val adRequest = requestBuilder.build()
        val adLoader = RewardVideoAdLoader.Builder()
            .withAdLoadListener(BigoRewardedLoadListener(future))
            .withExt(extJsonString)
            .build()
        adLoader.loadAd(adRequest)
        // The future is returned before loading finishes; BigoRewardedLoadListener is the one that
        // sets it.
        return future
    }
}
