/*
 * Destroys the LevelPlay ad held in a CrackleNativeAd. The wrapper's ad field is type-checked and
 * destroyed when it is a LevelPlayNativeAd; otherwise the problem is reported to SdkCore.
 */
package tech.jalvalor.s2

import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.unity3d.mediation.LevelPlay
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.SdkCore

internal fun destroyNativeAd(nativeAd: CrackleNativeAd) {
    try {
        val ad = nativeAd.ad
        if (ad is LevelPlayNativeAd) {
            ad.destroyAd()
        } else {
            // The report string carries the whole wrapper, not only its inner ad.
            SdkCore.reportSspException(
                "adDestroyNative=$nativeAd",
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
