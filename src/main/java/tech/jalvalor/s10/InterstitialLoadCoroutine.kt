/*
 * Creates an interstitial ad for a tag, attaches an InterstitialAdListener2 and starts loading it.
 * If anything here throws, the stack trace goes to SdkCore and the listener receives the adapter's
 * internal error.
 */
package tech.jalvalor.s10

import android.content.Context
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd

internal fun interstitialLoadCoroutine(
    adTagUrl: String,
    context: Context,
    loadTimeout: Double,
    listener: CrackleAdListener,
    adapter: CrackleRtbSsp,
    timeoutSeconds: Int,
    placement: String,
    onLoaded: (cpm: Double) -> Unit,
) {
    try {
        val defaultAdTagBase = "DefaultInterstitial"
        // The default tag is made unique per app by appending the package name
        val ad =
            CrackleRtbInterstitialAd(if (adTagUrl == defaultAdTagBase) "${defaultAdTagBase}_${context.packageName}" else adTagUrl)
        // The listener is attached before load, so callbacks from the load are not missed.
        ad.setListener(InterstitialAdListener2(listener, context, adapter, ad, timeoutSeconds, placement, onLoaded))
        ad.load(context, loadTimeout)
    } catch (throwable: Throwable) {
        SdkCore.reportSspException(
            throwable.stackTraceToString(),
            "ssp=s10&sv=2.2.11&av=1.1.6.1"
        )
        // Only exceptions thrown by these calls land here. Failures that arrive later come through
        // onAdLoadFailed.
        listener.onAdFailedToLoad(adapter.internalError())
    }
}
