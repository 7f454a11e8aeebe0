/*
 * Shows an app-open ad held as an untyped value if it is a ready LevelPlay interstitial.
 * Otherwise, or if anything throws, the caller gets onAdFailedToShow with the adapter's default
 * error.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.LevelPlaySsp
import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal suspend fun showAppOpenAdCoroutine(
    ad: Any?,
    activity: Activity,
    listener: CrackleAdListener,
    adapter: LevelPlaySsp
) {
    runCatching {
        // The type check smart-casts ad. A null ad, another type or an ad that is not ready all
        // take the else branch.
        if (ad is LevelPlayInterstitialAd && ad.isAdReady()) {
            // The listener is attached before showAd, so callbacks raised while showing reach it.
            ad.setListener(AppOpenAdListener(listener, adapter))
            ad.showAd(activity)
        } else {
            SdkCore.reportSspException(
                "adAppOpen=$ad",
                "ssp=s2&core=1.1.6&sv=" + LevelPlay.getSdkVersion() + "&av=1.1.6.0"
            )
            listener.onAdFailedToShow(adapter.toAdsError())
        }
    }.onFailure {
        SdkCore.reportSspException(it.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
        listener.onAdFailedToShow(adapter.toAdsError())
    }
}
