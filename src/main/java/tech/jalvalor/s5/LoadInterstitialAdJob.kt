/*
 * Starts a Mintegral new-interstitial load from an ad unit id made of two ids joined by "~", and
 * attaches InterstitialLoadListener to report the result. A malformed id or any thrown error is
 * reported to SdkCore, clears the loading flag and reports an internal error. Every path ends by
 * waiting 50 ms and then applying the stored app id to the context.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal suspend fun loadInterstitialAdJob(
    adUnitId: String,
    context: Context,
    d: Any?,
    listener: CrackleAdListener,
    adapter: MintegralSsp,
    price: Double,
    timeout: Int,
    tag: String,
    onLoaded: (Double) -> Unit
) {
    try {
        // "a~b" splits into two ids and proceeds. Both "a" and "a~b~c" fail the size check and
        // fall through to the failure path.
        val ids = adUnitId.split("~")
        if (ids.size != 2) {
            SdkCore.reportSspException(
                "adUnitIdInterstitial=$adUnitId&d=$d",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val handler = MBNewInterstitialHandler(context, ids[0], ids[1])
            handler.setInterstitialVideoListener(
                InterstitialLoadListener(
                    price,
                    context,
                    adapter,
                    handler,
                    timeout,
                    tag,
                    onLoaded,
                    listener
                )
            )
            // Mutes playback before loading whenever the shared reported flag is set.
            if (Constants.instance.reported.get()) handler.playVideoMute(1)
            handler.load()
            delay(50L)
            context.applyAppKey(Constants.instance.appId)
            // The return skips the failure path below, so after a successful start the result
            // arrives only through the listener.
            return
        }
    } catch (t: Throwable) {
        SdkCore.reportSspException(t.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
    }
    Constants.instance.loading.set(false)
    listener.onAdFailedToLoad(adapter.createInternalError())
    delay(50L)
    context.applyAppKey(Constants.instance.appId)
}
