/*
 * Builds a native ad view at construction: it looks up the ad's SSP by name, asks it for a view,
 * may start attribution on it, and makes that view the only child. Exceptions are logged, not
 * thrown.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import tech.jalvalor.core_sdk.core.launchSspLoad

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.Keep
import tech.jalvalor.core_sdk.core.ErrorReporter
import tech.jalvalor.core_sdk.core.Utils

@SuppressLint("ViewConstructor")
@Keep
class CrackleNativeAdView(
    context: Context, ad: CrackleNativeAd,
    crackleNativeAdViewBinder: CrackleNativeAdViewBinder
) : FrameLayout(context) {

    init {
        try {
            // With no SSP under ad.name, nothing is added and the frame stays empty.
            synchronized(Utils.sspMap) { Utils.sspMap.get(ad.name) }?.let {
                val nativeView =
                    it.showNativeAd(context, ad, crackleNativeAdViewBinder)

                if (Utils.config.showAdAttribution) {
                    synchronized(Utils.sspMap) {
                        // Attribution needs both the global flag and the SSP, read again here
                        // under the lock, to report it enabled.
                        Utils.sspMap.get(ad.name)?.let { ssp ->
                            if (ssp.isAdAttributionEnabled()) {
                                nativeView.launchSspLoad(context, ad.name)
                            }
                        }
                    }
                }

                removeAllViews()
                addView(nativeView)
            }
        } catch (e: Throwable) {
            ErrorReporter.logError(
                e.stackTraceToString(), "CRACKLE_NATIVE_RENDERING_EXCEPTION"
            )
        }
    }
}
