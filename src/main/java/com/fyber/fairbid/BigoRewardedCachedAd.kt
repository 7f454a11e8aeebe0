/*
 * Wraps a loaded Bigo rewarded video as a cached ad whose show call reports through one AdDisplay
 * built at construction. An expired ad is not shown; a DISPLAY_ERROR is sent on the display stream
 * instead. The same AdDisplay is returned in either case.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.mediation.abstr.CachedAd

import sg.bigo.ads.api.RewardVideoAd

class BigoRewardedCachedAd(val rewardVideoAd: RewardVideoAd) : CachedAd {

    val adDisplay: AdDisplay = AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()

    val logTag = "BigoAdsCachedRewardedAd"

    override fun isAvailable(): Boolean = !rewardVideoAd.isExpired

    override fun show(): AdDisplay {
        LogHelper.debug(StringBuilder(), logTag, " - show()")

        val display = adDisplay
        if (isAvailable()) {
            rewardVideoAd.setAdInteractionListener(BidoAdsRewardedAdInteractionListener(adDisplay))
            rewardVideoAd.show()
        } else {
            LogHelper.debug(StringBuilder(), logTag, " - ad is expired")
            adDisplay
                .displayEventStream
                .sendEvent(DisplayResult.DISPLAY_ERROR)
        }
        return display
    }
}
