/*
 * Starts a Mintegral banner load from a bid. It checks the ad unit and bid, builds an
 * MBBannerView, attaches a BannerLoadListener that finishes the work through callbacks, and
 * requests the ad. A malformed input or any thrown error is reported to SdkCore and then passed to
 * the listener as internalError(). Every path ends by waiting 50 ms and calling applyAppKey with
 * Constants.appId.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBBannerView
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

suspend fun MintegralBidSsp.loadBannerAd(
    requestId: String,
    adUnit: String,
    bid: Any?,
    context: Context,
    adType: AdFormat2,
    listener: CrackleAdViewAdListener,
    price: Double,
    ttl: Int,
    placement: String,
    onPriceLoaded: (Double) -> Unit,
    onImpression: () -> Unit,
) {
    // The listener gets this Ref and later changes its value, so it must be a shared mutable
    // holder that starts at requestId.
    val ref = Ref.ObjectRef<String>()
    ref.element = requestId
    try {
        // The ad unit carries two ids separated by '~'
        val splitted = adUnit.split("~")
        // Only exactly two parts and a String bid go ahead: "a~b" passes, while "a", "a~b~c" or a
        // null bid take the failure path.
        if (splitted.size != 2 || bid !is String) {
            SdkCore.reportSspException("adUnitBanner=$adUnit&d=$bid",
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val view = MBBannerView(context)
            val size = bannerSize(adType)
            view.setRefreshTime(0)
            view.init(
                size,
                splitted[0],
                splitted[1],
            )
            // The listener is attached before loadFromBid, so callbacks from this load reach it.
            view.setBannerAdListener(
                BannerLoadListener(
                    view = view,
                    listener = listener,
                    ref = ref,
                    context = context,
                    price = price,
                    bannerSize = size,
                    adapter = this,
                    adType = adType,
                    ttl = ttl,
                    placement = placement,
                    onPriceLoaded = onPriceLoaded,
                    onImpression = onImpression,
                )
            )
            view.loadFromBid(bid)
            delay(50)
            context.applyAppKey(Constants.appId)
            // The early return skips the failure report below; the outcome now comes from the
            // BannerLoadListener callbacks.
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
