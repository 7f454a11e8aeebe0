/*
 * Destroys a banner ad view, or its first child, when either is an ad manager or native ad view,
 * and reports any exception instead of throwing it.
 */
package tech.jalvalor.s14

import android.view.ViewGroup
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAdView
import tech.jalvalor.core_sdk.core.SdkCore

internal fun GoogleMobileAdsSsp.destroyBannerAd(view: Any?) {
    runCatching {
        if (view is ViewGroup) {
            // Only the first child is checked, which covers a container that wraps the ad.
            view.getChildAt(0)?.let {
                (it as? AdManagerAdView)?.destroy()
                (it as? NativeAdView)?.destroy()
            }
        }
        (view as? AdManagerAdView)?.destroy()
        (view as? NativeAdView)?.destroy()
    }.onFailure {
        AdMobVersionLogger.appendVersionAndReport(StringBuilder("ssp=s14&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, it.stackTraceToString())
    }
}
