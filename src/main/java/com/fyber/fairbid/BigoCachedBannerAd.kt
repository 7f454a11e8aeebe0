/*
 * Wraps a loaded Bigo banner as a cached ad whose show() first checks expiry. A live banner gets
 * an interaction listener bound to the shared AdDisplay and emits a displayed-ad result, and an
 * expired banner emits an expired result. Every call returns the same AdDisplay.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.CachedAd
import sg.bigo.ads.api.AdSize
import sg.bigo.ads.api.BannerAd

class BigoCachedBannerAd(
    private val bannerAd: BannerAd,
    private val bannerSize: AdSize,
    private val screenUtils: ScreenUtils,
): CachedAd {
    /**
     * Built once per cached ad with billable impression callbacks enabled, so every show() call
     * reports into and returns this one instance.
     */
    private val adDisplay = AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()
    val logTag = "BigoAdsCachedInterstitialAd"

    override fun isAvailable(): Boolean
        = !bannerAd.isExpired

    override fun show(): AdDisplay {
        Logger.debug("$logTag - show()")

        if (isAvailable()) {
            val displayedAd = BigoDisplayedAd(bannerAd, bannerSize, screenUtils)

            // The interaction listener gets the same adDisplay that is returned below, before the
            // display result is sent.
            bannerAd.setAdInteractionListener(BigoBannerInteractionListener(adDisplay))

            adDisplay.displayEventStream.sendEvent(DisplayResult(displayedAd))
        } else {
            LogHelper.log(StringBuilder(), logTag, " - ad is expired")
            adDisplay.displayEventStream.sendEvent(DisplayResult.EXPIRED)
        }

        return adDisplay
    }
}
