/*
 * Wraps a Meta interstitial as a cached ad whose single AdDisplay, built with billable-impression
 * callback support, is returned by every show call.
 */
package com.fyber.fairbid

import com.facebook.ads.InterstitialAd
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger

internal class MetaCachedInterstitialAd(
    val interstitialAd: InterstitialAd
) : CachedAd2() {

    val adDisplay: AdDisplay = AdDisplay.newBuilder()
        .supportsBillableImpressionCallback(true)
        .build()

    override fun isAvailable(): Boolean = interstitialAd.isAdLoaded

    override fun show(): AdDisplay {
        Logger.debug("MetaCachedInterstitialAd - show() called")
        val adDisplay = this.adDisplay

        // When the ad is not loaded, NOT_READY is sent on the display stream and the interstitial
        // is not shown.
        if (!interstitialAd.isAdLoaded) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            return adDisplay
        }

        interstitialAd.show()

        return adDisplay
    }

}
