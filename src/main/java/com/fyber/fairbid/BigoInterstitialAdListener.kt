/*
 * Turns the Bigo interstitial's interaction callbacks into events on a shared AdDisplay: the
 * impression marks the ad billable, clicks go to the click stream, closing sets the close
 * listener, and opening or an error each send a display result, so whoever holds the AdDisplay
 * sees the ad's lifecycle.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener

internal class BigoInterstitialAdListener(
    private val adDisplay: AdDisplay
) : AdInteractionListener {
    override fun onAdImpression() {
        Logger.debug("BigoAdsInterstitialAdInteractionListener - onAdImpression")
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() {
        Logger.debug("BigoAdsInterstitialAdInteractionListener - onAdClicked")
        adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdClosed() {
        Logger.debug("BigoAdsInterstitialAdInteractionListener - onAdClosed")
        adDisplay.closeListener.set(true)
    }

    /**
     * A display error is sent as a DisplayResult built from the error that AdErrorMapper returns,
     * on the same stream that gets SUCCESS when the ad opens.
     */
    override fun onAdError(error: AdError) {
        Logger.debug("BigoAdsInterstitialAdInteractionListener - onAdError: ${error.code} ${error.message}")
        adDisplay.displayEventStream.sendEvent(DisplayResult(
            AdErrorMapper.toDisplayError(error)
        ))
    }

    override fun onAdOpened() {
        Logger.debug("BigoAdsInterstitialAdInteractionListener - onAdOpened")
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }
}
