/*
 * Loads a full-screen RTB interstitial as an app-open ad and reports how the load ends to a
 * CrackleAdListener. Invoking the class builds the ad, attaches a listener and then starts the
 * load with the floor price. Both load results are moved onto the main thread through the process
 * lifecycle scope. A successful load is handed to appOpenAdLoadSucceeded together with the ad and
 * the timeout, extra parameter and price callback. Setup errors are reported to SdkCore and turned
 * into the adapter's internal error.
 */
package tech.jalvalor.s10

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener

class LoadAppOpenAdCoroutine(
    private val adUnitId: String,
    private val context: Context,
    private val floorPrice: Double,
    private val listener: CrackleAdListener,
    private val adapter: CrackleRtbSsp,
    private val timeoutSeconds: Int,
    private val extraParam: String,
    private val onPriceReceived: (Double) -> Unit
) {
    operator fun invoke() {
        try {
        // The literal default unit id gets the package name appended, so "DefaultInterstitial"
        // under package com.example.app becomes "DefaultInterstitial_com.example.app". Any other
        // id is used unchanged.
        val ad = CrackleRtbInterstitialAd(
            if (adUnitId == "DefaultInterstitial") {
                "DefaultInterstitial_${context.packageName}"
            } else {
                adUnitId
            }
        )
        ad.setListener(
            object : CrackleRtbInterstitialAdListener {
                // Display, dismiss, click and impression events are ignored here, so only the load
                // outcome reaches the listener.
                override fun onAdDisplayed() {
                }

                override fun onAdFailedToDisplay(errMsg: String) {
                }

                override fun onAdDismissed() {
                }

                override fun onAdClicked() {
                }

                override fun onAdImpression() {
                }

                override fun onAdLoadFailed(error: AdError) {
                    // Launching on Main in the process lifecycle scope makes the listener run on
                    // the main thread, whichever thread the SDK reports on.
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        listener.onAdFailedToLoad(
                            AdsError(
                                error.code,
                                error.message
                            )
                        )
                    }
                }

                override fun onAdLoadSucceeded(adData: AdDataFullScreen) {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        // The ad instance captured from the enclosing scope is passed on, so the
                        // code that handles success works with the same object that loaded.
                        appOpenAdLoadSucceeded(adData, context, adapter, ad, timeoutSeconds, extraParam, onPriceReceived, listener)
                    }
                }
            })
        // The load starts only after the listener is attached, so a result that arrives at once is
        // not lost.
        ad.load(context, floorPrice)
        } catch (t: Throwable) {
            // Unlike the callbacks, this error path runs on the caller's thread and calls the
            // listener directly, without posting to Main.
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s10&sv=2.2.11&av=1.1.6.1"
            )
            listener.onAdFailedToLoad(adapter.internalError())
        }
    }
}
