/*
 * Presents an already loaded banner view as a cached ad whose show step attaches a reporting
 * listener and immediately emits a display result wrapping the view.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.google.android.gms.ads.AdView

class CachedBannerAd(val bannerAd: AdView, val shortNameForTag: String) : CachedAd {

    val adDisplay: AdDisplay = AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()

    val tag = shortNameForTag + "CachedBannerAd"

    override fun isAvailable(): Boolean = true

    override fun show(): AdDisplay {
        LogUtils.v(StringBuilder(), tag, " - onShow() called")

        // Attached before the event is sent, so later view callbacks report into the same
        // AdDisplay returned below.
        bannerAd.adListener = BannerAdShowListener(adDisplay, shortNameForTag)

        val bannerWrapper = AdViewBannerWrapper(bannerAd)
        val result = DisplayResult(bannerWrapper)
        adDisplay.displayEventStream.sendEvent(result)
        return adDisplay
    }
}
