/*
 * Wraps an AppLovin incentivized interstitial so the mediation layer can check whether it is ready
 * and show it. Display outcomes are reported through one AdDisplay, built once per adapter and
 * returned by every show call. The ad is assigned from outside through rewardedAd, and isAvailable
 * stays false until then.
 */
package com.fyber.fairbid

import android.content.Context
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinSdk
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class AppLovinRewardedAdapter
    (
    val instanceId: String,
    val context: Context,
    val appLovinSdk: AppLovinSdk,
    val fetchFuture: SettableFuture<DisplayableFetchResult>
    ) : BannerAdBase() {

    @JvmField
    var rewardedAd: AppLovinIncentivizedInterstitial? = null

    val adDisplay = AdDisplay.newBuilder().build()
    private val adListener = AppLovinRewardedListener(this)

    override fun isAvailable(): Boolean =
            rewardedAd != null && rewardedAd!!.isAdReadyToDisplay()

    override fun show(): AdDisplay {
        if (isAvailable()) {
            // One listener object is passed in all four callback slots, so it handles every
            // callback role the show call offers.
            rewardedAd?.show(context, adListener, adListener, adListener, adListener)
        } else {
            val eventStream = adDisplay.displayEventStream
            eventStream.sendEvent(DisplayResult.NOT_READY)
            Logger.error("Ad is not ready")
        }
        return adDisplay
    }

}
