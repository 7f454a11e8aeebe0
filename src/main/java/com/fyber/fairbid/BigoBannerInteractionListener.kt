/*
 * Passes BIGO banner interaction callbacks to the shared AdDisplay: a click sends true on the
 * click stream and an impression sets the billable-impression flag to true. The opened, closed and
 * error callbacks are only logged, so an ad error here does not reach the display state.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener

internal class BigoBannerInteractionListener(private val adDisplay: AdDisplay) : AdInteractionListener {

    override fun onAdClicked() {
        Logger.debug("BigoAdsBannerInteractionListener - onAdClicked")
        adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdImpression() {
        Logger.debug("BigoAdsBannerInteractionListener - onAdImpression")
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdOpened() {
        Logger.debug("BigoAdsBannerInteractionListener - onAdOpened")
    }

    override fun onAdClosed() {
        Logger.debug("BigoAdsBannerInteractionListener - onAdClosed")
    }

    override fun onAdError(error: AdError) {
        Logger.debug("BigoAdsBannerInteractionListener - onAdError: ${error.code} ${error.message}")
    }

}
