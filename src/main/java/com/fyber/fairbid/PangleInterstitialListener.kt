/*
 * Forwards Pangle interstitial click, show and dismiss callbacks to the matching handler on the
 * owning PangleInterstitialAdapter.
 */
package com.fyber.fairbid

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener

internal class PangleInterstitialListener(
    private val adapter: PangleInterstitialAdapter
) : PAGInterstitialAdInteractionListener {

    override fun onAdClicked() {
        adapter.handleClick()
    }

    override fun onAdShowed() {
        adapter.handleShow()
    }

    override fun onAdDismissed() {
        adapter.handleDismiss()
    }
}
