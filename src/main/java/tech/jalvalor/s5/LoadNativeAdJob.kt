package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBNativeHandler
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Starts a Mintegral native load from two "~"-joined ids and wires in NativeLoadListener. The
 * listener shares the cache key through a Ref, so that an impression can evict that cache entry. A
 * malformed id or any throw is reported to SdkCore and answered with an internal error. Unlike the
 * interstitial and rewarded jobs, this failure path resets no shared flag. Both paths end with a
 * 50 ms delay and then applyAppKey.
 */
internal suspend fun loadNativeAdJob(
    cacheKey: String,
    adUnitId: String,
    context: Context,
    price: Double,
    listener: CrackleAdViewAdListener,
    adapter: MintegralSsp,
    format: AdFormat2,
    timeout: Int,
    tag: String,
    onLoaded: (Double) -> Unit,
    onImpression:() -> Unit
) {
    try {
        // The Ref lets the listener read the key when the impression fires, not only at
        // construction.
        val ref = Ref.ObjectRef<String>()
        ref.element = cacheKey
        val ids = adUnitId.split("~")
        if (ids.size != 2) {
            SdkCore.reportSspException(
                "adUnitIdNative=$adUnitId&c=$price",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        } else {
            // Native properties are built from the two ids, and the handler is built from them.
            val properties = MBNativeHandler.getNativeProperties(ids[0], ids[1])
            val handler = MBNativeHandler(properties, context)
            handler.setAdListener(
                NativeLoadListener(
                    listener,
                    handler,
                    ref,
                    price,
                    context,
                    adapter,
                    format,
                    timeout,
                    tag,
                    onLoaded,
                    onImpression
                )
            )
            handler.load()
            // delay suspends the coroutine rather than blocking the thread, so applyAppKey runs
            // only after load has been called.
            delay(50L)
            context.applyAppKey(Constants.instance.appId)
            return
        }
    } catch (t: Throwable) {
        SdkCore.reportSspException(t.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
    }
    listener.onAdFailedToLoad(adapter.createInternalError())
    delay(50L)
    context.applyAppKey(Constants.instance.appId)
}
