/*
 * Releases a banner's ad resources: input that is not a ViewGroup is reported and skipped,
 * otherwise its first child and then the container itself are released if each is an MBBannerView,
 * and any thrown error is reported rather than rethrown.
 */
package tech.jalvalor.s5

import android.view.ViewGroup
import tech.jalvalor.core_sdk.core.AdController

internal fun destroyBannerAd(ad: Any?) {
    runCatching {
        if (ad !is ViewGroup) {
            AdController.reportSspException(
                "anyDestroyBanner=$ad",
                "ssp=s5&core=1.1.6&av=1.1.6.0",
            )
            return
        }

        when (val child = ad.getChildAt(0)) {
            is com.mbridge.msdk.out.MBBannerView -> child.release()
        }

        when (ad) {
            is com.mbridge.msdk.out.MBBannerView -> ad.release()
        }
    }.onFailure {
        AdController.reportSspException(
            it.stackTraceToString(),
            "ssp=s5&core=1.1.6&av=1.1.6.0",
        )
    }
}
