/*
 * Wraps a loaded Bigo InterstitialAd as a CachedAd. Availability means the ad has not expired.
 * show() either attaches a listener that feeds adDisplay and starts the ad, or sends an expired
 * result straight away. Every call returns the same AdDisplay instance.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import sg.bigo.ads.api.InterstitialAd

class BigoCachedInterstitialAd(
    private val interstitialAd: InterstitialAd,
) : CachedAd {

    private val logTag = "BigoAdsCachedInterstitialAd"

    /**
     * Built once per wrapper and returned by every show() call. Events from repeated calls go to
     * the same streams.
     */
    private val adDisplay = AdDisplay.newBuilder()
        .supportsBillableImpressionCallback(true)
        .build()

    override fun isAvailable() = interstitialAd.isExpired.not()

    override fun show(): AdDisplay {
        Logger.debug("$logTag - show()")

        if (isAvailable()) {
            // The listener is attached before show() so that callbacks raised during display reach
            // adDisplay.
            interstitialAd.setAdInteractionListener(
                BigoInterstitialAdListener(
                    adDisplay
                )
            )

            interstitialAd.show()
        } else {
            Logger.debug("$logTag - ad is expired")
            // An expired ad is never shown. Callers see the expiry only as a DisplayResult on the
            // display stream.
            adDisplay
                .displayEventStream
                .sendEvent(DisplayResult.expired())
        }

        return adDisplay
    }
}
