/*
 * Adapts Pangle's interstitial load callbacks to the adapter and passes on only failures: the
 * Pangle error code is mapped and handed to the adapter's onLoadError.
 */
package com.fyber.fairbid

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener

/**
 * A [PAGInterstitialAdLoadListener] that forwards load errors to the adapter.
 */
internal class PangleInterstitialLoadListener(private val pangleInterstitialAdapter: PangleInterstitialAdapter) :
    PAGInterstitialAdLoadListener {
    override fun onAdLoaded(ad: PAGInterstitialAd?) {
    }

    override fun onError(code: Int, message: String) {
        pangleInterstitialAdapter.onLoadError(PangleErrorMapper.mapError(code))
    }
}
