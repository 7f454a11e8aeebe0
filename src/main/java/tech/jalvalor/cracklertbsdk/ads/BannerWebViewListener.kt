package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.domain.banner.webview.WebViewAdListener
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager

/** A markup banner's web view events: to the banner's listener, with the bid's trackers pinged. */
internal class BannerWebViewListener(
    private val view: CrackleRtbBannerView,
    private val bidResponse: BidResponse,
) : WebViewAdListener {
    override fun onAdClicked() {
        view.listener?.onAdClicked()
        BidManager.pingUrl(bidResponse.clickTracker)
    }

    override fun onAdDisplayed() {
        view.listener?.onAdDisplayed()
        view.listener?.onAdImpression()
        BidManager.pingUrl(bidResponse.impressionTracker)
    }

    override fun onAdViewabilityGenerated() {
        BidManager.pingUrl(bidResponse.viewabilityUrl)
    }
}
