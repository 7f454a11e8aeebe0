/*
 * Forwards Pangle banner interactions to the banner adapter's AdDisplay: being shown counts as a
 * billable impression, a click emits a click event, and dismissal is ignored.
 */
package com.fyber.fairbid

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener

internal class PangleBannerAdListener(private val pangleBannerAdapter: PangleBannerAdapter) : PAGBannerAdInteractionListener {

    override fun onAdDismissed() {
        // No-op
    }

    override fun onAdShowed() {
        pangleBannerAdapter.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() {
        pangleBannerAdapter.adDisplay.clickEventStream.sendEvent(true)
    }

}
