package tech.jalvalor.s5

import android.view.ViewGroup
import com.mbridge.msdk.out.MBBannerView
import tech.jalvalor.core_sdk.core.AdController

/**
 * Any tag that is not a ViewGroup is reported, not thrown, and every failure is swallowed, so
 * teardown never propagates an exception.
 */
internal suspend fun destroyBannerAdCoroutine(coroutineTagName: Any?) {
    try {
        when (coroutineTagName) {
            is ViewGroup -> {
                // Releases a banner wrapped as the first child of a frame, and also a bare banner
                // passed in directly.
                val anyAdView = coroutineTagName.getChildAt(0)
                if (anyAdView is MBBannerView) {
                    anyAdView.release()
                }
                if (coroutineTagName is MBBannerView) {
                    coroutineTagName.release()
                }
            }

            else -> AdController.reportSspException(
                "anyDestroyBanner=${coroutineTagName}",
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
