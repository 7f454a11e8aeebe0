/*
 * Renders a native ad through the SSP registered under the ad's name and places the SSP-built view
 * inside this FrameLayout. If no SSP matches the name, the layout stays empty.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.ErrorReporter
import tech.jalvalor.core_sdk.ssp.SSP

@Keep
class CrackleMaxNativeAdView(
    context: Context,
    ad: CrackleNativeAd,
    mediaView: View?,
    container: ViewGroup,
    optionsContentView: View?,
    clickableViews: List<View>
) : FrameLayout(context) {

    init {
        try {
            // Only the map lookup holds the lock, so the rendering call below runs without it.
            val ssp: SSP? = synchronized(AdCacheManager.sspMap) {
                AdCacheManager.sspMap[ad.name]
            }
            if (ssp != null) {
                val view = ssp.showMaxNativeAd(
                    context,
                    ad,
                    mediaView,
                    container,
                    optionsContentView,
                    clickableViews,
                )
                // Clearing first leaves the SSP view as the only child.
                removeAllViews()
                addView(view)
            }
        } catch (e: Throwable) {
            // Any failure, including one inside the SSP rendering, is logged rather than thrown
            // out of the constructor.
            ErrorReporter.logError(
                e.stackTraceToString(),
                "MAX_NATIVE_RENDERING_EXCEPTION"
            )
        }
    }

}
