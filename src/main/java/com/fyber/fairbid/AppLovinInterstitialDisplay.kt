/*
 * Shows a previously set AppLovin ad as an interstitial dialog. One shared listener is wired for
 * click and display events, and the returned AdDisplay is built once per instance.
 */
package com.fyber.fairbid

import android.content.Context

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinSdk
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class AppLovinInterstitialDisplay(
    val instanceId: String,
    val context: Context,
    val applovinSdk: AppLovinSdk,
    val fetchFuture: SettableFuture<DisplayableFetchResult>
) :
    BannerAdBase() {
    var ad: AppLovinAd? = null
    val adListener = AppLovinAdListener(this)
    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()

    /**
     * Reports availability unconditionally, whether or not ad has been set.
     */
    override fun isAvailable(): Boolean {
        return true
    }

    override fun show(): AdDisplay {
        // A new dialog is created on every show call, while the listener and the AdDisplay are
        // reused across calls.
        val interstitialAdDialog: AppLovinInterstitialAdDialog =
            AppLovinInterstitialAd.create(applovinSdk, context)

        interstitialAdDialog.setAdClickListener(adListener)
        interstitialAdDialog.setAdDisplayListener(adListener)
        interstitialAdDialog.showAndRender(this.ad)

        return this.adDisplay
    }
}
