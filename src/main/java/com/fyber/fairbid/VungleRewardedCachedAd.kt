/*
 * Holds a Vungle rewarded ad and shows it, returning one AdDisplay built once with billable
 * impression callbacks enabled. show reports NOT_READY on that display when the ad is missing or
 * can't play; otherwise it calls play.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.vungle.ads.AdConfig
import com.vungle.ads.RewardedAd

class VungleRewardedCachedAd(
    private val context: Context,
    private val instanceId: String,
    private val globalConfig: AdConfig,
    private val vungleAdApiWrapper: VungleAdApiWrapper
) : CachedAdBase<RewardedAd>() {

    private val adDisplay: AdDisplay =
        AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()

    var lastMarketingName: String? = null

    /**
     * A null ad counts as unavailable.
     */
    override fun isAvailable(): Boolean = ad?.canPlayAd() ?: false

    override fun show(): AdDisplay {
        Logger.debug("VungleCachedRewardedVideoAd - show() called")

        val adDisplay = adDisplay
        if (!isAvailable()) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            return adDisplay
        }

        ad?.play()

        // The same AdDisplay instance is returned on every call.
        return adDisplay
    }

}
