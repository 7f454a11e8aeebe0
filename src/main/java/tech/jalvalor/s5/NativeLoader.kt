/*
 * Starts a Mintegral native ad load from a bid. Properties built from the two ad unit ids
 * configure an MBBidNativeHandler, which gets a NativeLoadListener holding the handler, the shared
 * cache-key Ref and the reporting callbacks before bidLoad is called. A malformed input or a
 * thrown error is reported to SdkCore and passed to the listener as internalError(). Both outcomes
 * end with a 50 ms wait and applyAppKey with Constants.appId.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBBidNativeHandler
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

suspend fun MintegralBidSsp.loadNativeAd(
    requestId: String,
    adUnit: String,
    bid: Any?,
    context: Context,
    listener: CrackleAdViewAdListener,
    price: Double,
    adType: AdFormat2,
    ttl: Int,
    placement: String,
    onPriceLoaded: (Double) -> Unit,
    onImpression: () -> Unit,
) {
    // The listener gets this shared holder rather than a plain string, so any change it makes to
    // the key stays visible through the same Ref.
    val ref = Ref.ObjectRef<String>()
    ref.element = requestId
    try {
        // The ad unit carries two ids separated by '~'
        val splitted = adUnit.split("~")
        // Exactly two parts and a String bid are required: "a~b" passes, while "a~b~c" or a null
        // bid are reported and fail.
        if (splitted.size != 2 || bid !is String) {
            SdkCore.reportSspException("adUnitNative=$adUnit&d=$bid",
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        } else {
            // The first and second ad unit parts go into the native properties in that order, and
            // those properties build the handler.
            val nativeProperties = MBBidNativeHandler.getNativeProperties(
                splitted[0],
                splitted[1]
            )
            val handler = MBBidNativeHandler(
                nativeProperties,
                context,
            )
            // The listener is set before bidLoad, so the load result reaches it.
            handler.setAdListener(
                MintegralBidSsp.NativeLoadListener(
                    listener = listener,
                    handler = handler,
                    ref = ref,
                    price = price,
                    context = context,
                    adapter = this,
                    adType = adType,
                    ttl = ttl,
                    placement = placement,
                    onPriceLoaded = onPriceLoaded,
                    onImpression = onImpression,
                )
            )
            handler.bidLoad(bid)
            delay(50)
            context.applyAppKey(Constants.appId)
            // The early return skips the failure path below; the NativeLoadListener reports how
            // the load ends.
            return
        }
    } catch (t: Throwable) {
        SdkCore.reportSspException(t.stackTraceToString(),
            "ssp=s5&core=1.1.6&av=1.1.6.0"
        )
    }
    // Reached after a malformed ad unit or bid, or any thrown error. Both end in internalError().
    listener.onAdFailedToLoad(internalError())
    delay(50)
    context.applyAppKey(Constants.appId)
}
