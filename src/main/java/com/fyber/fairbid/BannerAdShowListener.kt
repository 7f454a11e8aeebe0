/*
 * Relays banner callbacks from the Google ads SDK into the shared AdDisplay. An impression sets
 * the billable-impression flag to true and a click sends true on the click stream, and each is
 * logged under a per-instance tag.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import com.google.android.gms.ads.AdListener

internal class BannerAdShowListener(
    private val adDisplay: AdDisplay,
    shortNameForTag: String,
) : AdListener() {

    private val logTag = "${shortNameForTag}BannerAdShowListener"

    override fun onAdImpression() {
        Logger.debug(logTag + " - onAdImpression()")
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() {
        Logger.debug(logTag + " - onAdClicked()")
        adDisplay.clickEventStream.sendEvent(true)
    }

}
