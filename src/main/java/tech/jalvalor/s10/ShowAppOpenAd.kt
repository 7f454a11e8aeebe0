/*
 * Shows an app-open ad through the interstitial ad type, and only when that ad reports ready. On
 * success AppOpenAdListener receives the callbacks. A wrong type, a not-ready ad or a thrown error
 * is reported instead, and every such path ends in one show failure to the listener.
 */
package tech.jalvalor.s10

import android.app.Activity
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd

internal fun runShowAppOpenAd(
    ad: Any?,
    activity: Activity,
    listener: CrackleAdListener,
    adapter: CrackleRtbSsp,
    onImpression: () -> Unit
) {
    fun fail() { listener.onAdFailedToShow(adapter.internalError()) }
    try {
        val interstitial = ad as? CrackleRtbInterstitialAd
        if (interstitial != null && interstitial.isReady()) {
            interstitial.setListener(AppOpenAdListener(listener, adapter, onImpression))
            interstitial.show(activity)
            // Returning here skips fail(), so only the error paths reach it.
            return
        }
        AdController.reportSspException("ad=$ad", "ssp=s10&sv=2.2.11&av=1.1.6.1")
    } catch (e: Throwable) {
        AdController.reportSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.11&av=1.1.6.1")
    }
    fail()
}
