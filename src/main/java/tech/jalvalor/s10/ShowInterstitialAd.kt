/*
 * Shows a loaded interstitial ad and relays its callbacks to the app listener. The ad arrives
 * untyped and is used only if it is an interstitial that reports ready. Otherwise, or when a
 * Throwable escapes, the problem is reported and the listener gets one show failure. Each callback
 * is re-posted on Dispatchers.Main through the process lifecycle scope, so the app listener and
 * the impression hook run on the main thread whatever thread the SDK calls back on.
 */
package tech.jalvalor.s10

import android.app.Activity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener

internal fun runShowInterstitialAd(
    ad: Any?,
    activity: Activity,
    listener: CrackleAdListener,
    adapter: CrackleRtbSsp,
    onImpression: () -> Unit
) {
    fun fail() { listener.onAdFailedToShow(adapter.internalError()) }
    try {
        val interstitial = ad as? CrackleRtbInterstitialAd
        // A null or wrong-typed ad becomes null through the safe cast and, like a not-ready ad,
        // falls through to the report below.
        if (interstitial != null && interstitial.isReady()) {
            interstitial.setListener(object : CrackleRtbInterstitialAdListener {
                override fun onAdClicked() {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) { listener.onAdClicked() }
                }
                override fun onAdDismissed() {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) { listener.onAdDismissed() }
                }
                override fun onAdDisplayed() {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) { listener.onAdDisplayed() }
                }
                // The listener hears of the display failure first, then the SDK's message is
                // reported with an interstitial tag.
                override fun onAdFailedToDisplay(errMsg: String) {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                        fail()
                        AdController.reportSspException(
                            "onAdFailedToDisplayInterstitial=$errMsg",
                            "ssp=s10&sv=2.2.11&av=1.1.6.1"
                        )
                    }
                }
                override fun onAdImpression() {
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) { onImpression() }
                }
                // Load events are left empty because this listener is attached only to an ad that
                // is already ready.
                override fun onAdLoadFailed(error: AdError) {}
                override fun onAdLoadSucceeded(adData: AdDataFullScreen) {}
            })
            interstitial.show(activity)
            // Returning skips the failure call at the end, which only the error paths reach.
            return
        }
        AdController.reportSspException("ad=$ad", "ssp=s10&sv=2.2.11&av=1.1.6.1")
    } catch (e: Throwable) {
        // If setListener or show throws, the full stack trace is reported and the failure call
        // below still runs.
        AdController.reportSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.11&av=1.1.6.1")
    }
    listener.onAdFailedToShow(adapter.internalError())
}
