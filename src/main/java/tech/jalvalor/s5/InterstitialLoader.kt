/*
 * Starts a Mintegral interstitial load from a bid, on the same pattern as the banner path but with
 * an MBBidNewInterstitialHandler and an InterstitialLoadListener. When Constants.reported is set,
 * playVideoMute(1) is applied before the load. Invalid input or thrown errors are reported to
 * SdkCore, clear Constants.loading and fail the listener with internalError(); each path then
 * waits 50 ms and applies the app key.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

suspend fun MintegralBidSsp.loadInterstitialAd(
    adUnit: String,
    bid: Any?,
    context: Context,
    listener: CrackleAdListener,
    price: Double,
    ttl: Int,
    placement: String,
    onPriceLoaded: (Double) -> Unit,
) {
    try {
        // The ad unit carries two ids separated by '~'
        val splitted = adUnit.split("~")
        // Needs exactly two '~' parts and a String bid; anything else is reported and falls
        // through to the failure path.
        if (splitted.size != 2 || bid !is String) {
            SdkCore.reportSspException("adUnitInterstitial=$adUnit&d=$bid",
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val handler = MBBidNewInterstitialHandler(
                context,
                splitted[0],
                splitted[1]
            )
            // The listener gets the handler, price, ttl and placement before the load starts, so
            // it can act on the load result.
            handler.setInterstitialVideoListener(
                MintegralBidSsp.InterstitialLoadListener(
                    price,
                    context,
                    this,
                    handler,
                    ttl,
                    placement,
                    onPriceLoaded,
                    listener
                )
            )
            if (Constants.reported.get()) {
                handler.playVideoMute(1)
            }
            handler.loadFromBid(bid)
            delay(50)
            context.applyAppKey(Constants.appId)
            return
        }
    } catch (t: Throwable) {
        SdkCore.reportSspException(t.stackTraceToString(),
            "ssp=s5&core=1.1.6&av=1.1.6.0"
        )
    }
    // Cleared only on failure here; the success path returns above without changing the flag.
    Constants.loading.set(false)
    listener.onAdFailedToLoad(internalError())
    delay(50)
    context.applyAppKey(Constants.appId)
}
