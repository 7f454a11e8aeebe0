/*
 * Turns the Bigo rewarded ad's interaction callbacks into updates on the shared AdDisplay. Errors
 * and opens go out as display results on the display event stream, and clicks go on the click
 * stream. Impression, close and reward each set their own listener to true. Each callback logs its
 * name first.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.RewardAdInteractionListener

internal class BidoAdsRewardedAdInteractionListener(
    private val adDisplay: AdDisplay
) : RewardAdInteractionListener {
    override fun onAdError(error: AdError) {
        Logger.debug("BidoAdsRewardedAdInteractionListener - onAdError: ${error.code} ${error.message}")
        // An error is reported as a failed DisplayResult, built from the Bigo error by
        // toDisplayError.
        adDisplay.displayEventStream.sendEvent(DisplayResult(error.toDisplayError()))
    }

    override fun onAdImpression() {
        Logger.debug("BidoAdsRewardedAdInteractionListener - onAdImpression")
        adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdOpened() {
        Logger.debug("BidoAdsRewardedAdInteractionListener - onAdOpened")
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdClosed() {
        Logger.debug("BidoAdsRewardedAdInteractionListener - onAdClosed")
        adDisplay.closeListener.set(true)
    }

    override fun onAdClicked() {
        Logger.debug("BidoAdsRewardedAdInteractionListener - onAdClicked")
        adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdRewarded() {
        Logger.debug("BidoAdsRewardedAdInteractionListener - onAdRewarded")
        adDisplay.rewardListener.set(true)
    }
}
