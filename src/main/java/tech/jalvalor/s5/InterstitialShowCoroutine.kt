/*
 * Shows loaded interstitial ads in two variants. One takes an MBNewInterstitialHandler and reports
 * under s12; the other takes an MBBidNewInterstitialHandler shown from a bid and reports under s5.
 * Each sets a video listener on the handler before calling show, so show events go to that
 * listener. A wrong object type, including null, or any throwable is reported to AdController,
 * clears the shared loading flag and sends onAdFailedToShow with the adapter's internal error.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal fun showInterstitialAdCoroutine(
    ad: Any?,
    listener: CrackleAdListener,
    adapter: MintegralSsp,
    onShown: () -> Unit
) {
    try {
        if (ad is MBNewInterstitialHandler) {
            with(
                InterstitialVideoListener(
                    onShown,
                    listener,
                    ad
                )
            ) {
                val videoListener = this
                with(ad) {
                    setInterstitialVideoListener(videoListener)
                    show()
                }
            }
            // Success returns here, so the lines below run only after a type mismatch or a caught
            // throwable.
            return
        } else {
            AdController.reportSspException(
                "adInterstitial=$ad",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        }
    } catch (e: Throwable) {
        AdController.reportSspException(
            e.stackTraceToString(),
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }
    // The interstitial path resets loading, not ready or started, because those flags belong to
    // the other ad formats.
    with(Constants.instance) {
        loading.set(false)
    }
    with(listener) {
        onAdFailedToShow(adapter.createInternalError())
    }
}

/**
 * Unlike the first variant, this one handles failure inline in both branches, and its error comes
 * from adapter.internalError() rather than createInternalError().
 */
fun interstitialShowCoroutine(
    adObj: Any?,
    listener: CrackleAdListener,
    adapter: MintegralBidSsp,
    onShown: () -> Unit
) {
    try {
        if (adObj is MBBidNewInterstitialHandler) {
            // The nested MintegralBidSsp.InterstitialVideoListener is used here, not the top-level
            // InterstitialVideoListener.
            adObj.setInterstitialVideoListener(
                MintegralBidSsp.InterstitialVideoListener(
                    onShown = onShown,
                    listener = listener,
                    handler = adObj
                )
            )
            adObj.showFromBid()
        } else {
            AdController.reportSspException("adInterstitial=$adObj", "ssp=s5&core=1.1.6&av=1.1.6.0")
            Constants.instance.loading.set(false)
            listener.onAdFailedToShow(adapter.internalError())
        }
    } catch (t: Throwable) {
        AdController.reportSspException(t.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
        Constants.instance.loading.set(false)
        listener.onAdFailedToShow(adapter.internalError())
    }
}
