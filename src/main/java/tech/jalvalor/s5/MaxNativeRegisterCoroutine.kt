/*
 * Registers a native ad's container and clickable views with its Mintegral loader. The ad must
 * hold a Campaign and the loader must be an MBNativeHandler; otherwise the ad object is reported
 * and nothing is registered. Errors are only reported, so the caller gets no failure signal.
 */
package tech.jalvalor.s5

import android.view.View
import android.view.ViewGroup
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBNativeHandler
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdController

internal fun registerMaxNativeAdCoroutine(
    nativeAd: CrackleNativeAd,
    group: ViewGroup,
    list: MutableList<View>
) {
    try {
        with(nativeAd) {
            val nativeObject = ad
            val loader = adLoader
            // Both checks are needed because ad and adLoader are untyped; the smart casts then
            // allow the registerView call.
            if (nativeObject is Campaign && loader is MBNativeHandler) {
                with(loader) {
                    registerView(
                        group,
                        list,
                        nativeObject
                    )
                }
            } else {
                AdController.reportSspException(
                    "adMaxNative=$this",
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    } catch (e: Throwable) {
        AdController.reportSspException(
            e.stackTraceToString(),
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }
}
