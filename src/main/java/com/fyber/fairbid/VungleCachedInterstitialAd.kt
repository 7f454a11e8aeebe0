/*
 * A cached Vungle interstitial that plays the InterstitialAd held in cachedObject and reports
 * through its own AdDisplay, built with billable impression callbacks enabled. It is available
 * only when an ad is cached and says it can play. If not, show sends NOT_READY instead of playing,
 * and it returns the same AdDisplay either way.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.vungle.ads.AdConfig
import com.vungle.ads.InterstitialAd

public class VungleCachedInterstitialAd(
    val context: Context,
    val instanceId: String,
    val globalConfig: AdConfig,
    val vungleAdApiWrapper: VungleAdApiWrapper
) : CachedAdBase() {

    val adDisplay = AdDisplay.newBuilder()
        .supportsBillableImpressionCallback(true)
        .build()

    var adMarkup: String? = null

    public override val isAvailable: Boolean
        get() {
            // A null cached object makes the ad unavailable; a non-null object of another type
            // makes the cast throw.
            val ad = cachedObject as InterstitialAd?
            return ad != null && ad.canPlayAd()
        }

    override fun show(): AdDisplay {
        Logger.debug("VungleCachedInterstitialAd - show() called")
        if (!isAvailable) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            return adDisplay
        }

        (cachedObject as InterstitialAd?)?.apply {
            play()
        }

        return adDisplay
    }
}
