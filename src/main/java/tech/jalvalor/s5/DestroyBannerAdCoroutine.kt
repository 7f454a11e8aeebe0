/*
 * Releases the banner ad behind a view passed for destruction, and reports anything that is not a
 * ViewGroup, including null, as well as any thrown error.
 */
package tech.jalvalor.s5

import android.view.ViewGroup
import com.mbridge.msdk.out.MBBannerView
import tech.jalvalor.core_sdk.core.AdController

internal suspend fun destroyBannerAdCoroutine(adView: Any?) {
    try {
        when (adView) {
            is ViewGroup -> {
                // getChildAt returns null for an empty group, which fails the type check below, so
                // an empty wrapper releases nothing.
                val child = adView.getChildAt(0)
                if (child is MBBannerView) {
                    child.release()
                }
                if (adView is MBBannerView) {
                    adView.release()
                }
            }

            else -> AdController.reportSspException(
                "anyDestroyBanner=${adView}",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        }
    } catch (exception: Throwable) {
        AdController.reportSspException(
            exception.stackTraceToString(),
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }
}
