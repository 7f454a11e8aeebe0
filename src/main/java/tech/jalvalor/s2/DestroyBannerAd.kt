/*
 * Tears down a banner made by the LevelPlay adapter. Anything that is not a LevelPlayBannerAdView,
 * null included, is reported to SdkCore instead, and a throw from destroy is reported with its
 * stack trace.
 */
package tech.jalvalor.s2

import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import tech.jalvalor.core_sdk.core.SdkCore

internal fun destroyBannerAd(ad: Any?) {
    try {
        if (ad is LevelPlayBannerAdView) {
            ad.destroy()
        } else {
            SdkCore.reportSspException(
                "anyDestroyBanner=$ad",
                "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
            )
        }
    } catch (throwable: Throwable) {
        SdkCore.reportSspException(
            throwable.stackTraceToString(),
            "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
        )
    }
}
