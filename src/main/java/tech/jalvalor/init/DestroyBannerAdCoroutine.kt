/*
 * Tears down a banner container together with the Google ad view it holds. Any throwable is caught
 * and reported with its stack trace through AdMobVersionLogger rather than propagated.
 */
package tech.jalvalor.init

import tech.jalvalor.s3.GoogleAdManagerSsp
import tech.jalvalor.s14.AdMobVersionLogger
import tech.jalvalor.core_sdk.core.SdkCore
import android.view.ViewGroup
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAdView
import tech.jalvalor.core_sdk.core.AdController

internal suspend fun (GoogleAdManagerSsp).destroyBannerAdCoroutine(ad: Any?) {
    try {
        // Anything other than a ViewGroup, null included, is ignored.
        if (ad is ViewGroup) {
            // Only the first child is examined, and an empty container yields null, so neither
            // child check matches.
            val view = ad.getChildAt(0)
            if (view is AdManagerAdView) {
                view.destroy()
            }
            if (view is NativeAdView) {
                view.destroy()
            }
            // The passed view may itself be the ad view, so it is checked as well as its child.
            if (ad is AdManagerAdView) {
                ad.destroy()
            }
            if (ad is NativeAdView) {
                ad.destroy()
            }
        }
    } catch (throwable: Throwable) {
        AdMobVersionLogger.appendVersionAndReport(StringBuilder("ssp=s3&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, throwable.stackTraceToString())
    }
}
