/*
 * Reports Pangle banner load errors by mapping the error code to a FetchFailure and setting it on
 * the adapter's fetchFuture.
 */
package com.fyber.fairbid

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class PangleBannerLoadListener(
    private val pangleBannerAdapter: PangleBannerAdapter
) : PAGBannerAdLoadListener {

    override fun onAdLoaded(ad: PAGBannerAd?) {}

    override fun onError(code: Int, message: String) {
        // Only the code decides the failure; the message is not used.
        val fetchFailure: FetchFailure = PangleErrorMapper.toFetchFailure(code)
        pangleBannerAdapter.fetchFuture.set(DisplayableFetchResult(fetchFailure))
    }
}
