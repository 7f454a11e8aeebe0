package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.core.domain.banner.webview.WebViewAdListener

/** A native ad's image web view events: handled as its video player's are (NativeAdListenerAdapter). */
internal open class NativeWebViewListener(
    nativeAd: CrackleRtbNative,
) : WebViewAdListener {
    private val adapter = NativeAdListenerAdapter(nativeAd)

    override fun onAdClicked() = adapter.onAdClicked()

    override fun onAdDisplayed() {
        adapter.onAdDisplayed()
        adapter.onAdImpression()
    }

    override fun onAdViewabilityGenerated() = adapter.onAdViewabilityGenerated()
}
