package tech.jalvalor.s5

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Shows adObj only if it is an MBBidNewInterstitialHandler. Null, any other type, or a throw while
 * showing clears loading and reports an internal error to listener.
 */
fun interstitialShowCoroutine(
    adObj: Any?,
    listener: CrackleAdListener,
    adapter: ZZS5,
    onShown: () -> Unit
) {
    try {
        if (adObj is MBBidNewInterstitialHandler) {
            adObj.setInterstitialVideoListener(
                InterstitialVideoListener(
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
