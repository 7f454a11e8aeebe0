/*
 * Wraps an ironSource demand-only interstitial instance. Both isAvailable and show query readiness
 * for the instance id, and every show outcome goes through one AdDisplay created with the ad.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.ironsource.mediationsdk.IronSource

class IronSourceCachedInterstitialAd(
    val instance: String,
    val activityProvider: ActivityProvider,
    val interstitialListener: IronSourceInterstitialListener
) : IronSourceCachedAd() {
    override fun isAvailable(): Boolean {
        return IronSource.isISDemandOnlyInterstitialReady(instance)
    }

    override fun show(): AdDisplay {
        Logger.debug("IronSourceCachedInterstitialAd - show() called")

        // A not-ready instance gets NOT_READY on the stream and the same adDisplay back, without
        // showing.
        if (!IronSource.isISDemandOnlyInterstitialReady(instance)) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            return adDisplay
        }

        // Registered under its instance id before the show call, so the listener's map already
        // holds this ad when showing starts.
        interstitialListener.activeAds[instance] = this

        IronSource.showISDemandOnlyInterstitial(instance)

        return adDisplay
    }

    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()
}
