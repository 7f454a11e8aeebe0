/*
 * Wraps a loaded Meta banner view as a cached ad that always reports itself available and sends a
 * show event each time it is shown.
 */
package com.fyber.fairbid

import com.facebook.ads.AdView
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger

internal class MetaCachedBannerAd(val bannerAd: AdView) : CachedAd2() {
    /**
     * Built once per ad with billable impression callbacks enabled; every show() call sends to and
     * returns this same instance.
     */
    val adDisplay =
        AdDisplay.newBuilder()
            .supportsBillableImpressionCallback(true)
            .build()

    override fun show(): AdDisplay {
        Logger.debug("MetaCachedBannerAd - onShow() called")
        val showEvent = MetaBannerShowEvent(bannerAd)
        val displayResult = DisplayResult(showEvent)
        adDisplay.displayEventStream.sendEvent(displayResult)
        return adDisplay
    }

    override fun isAvailable(): Boolean {
        return true
    }
}
