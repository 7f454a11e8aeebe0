/*
 * Shows an interstitial held as an untyped value, but only when it is a ready LevelPlay
 * interstitial. Every other outcome, including a thrown exception, is reported and ends in
 * onAdFailedToShow with the adapter's default error.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.LevelPlaySsp
import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal suspend fun showInterstitialAdCoroutine(
    ad: Any?,
    activity: Activity,
    listener: CrackleAdListener,
    adapter: LevelPlaySsp
) {
    runCatching {
        if (ad is LevelPlayInterstitialAd && ad.isAdReady()) {
            ad.setListener(InterstitialAdListener2(listener, adapter))
            ad.showAd(activity)
        } else {
            // The report carries two flags rather than the ad itself. For example, a null ad gives
            // adType=false&adReady=false, and an interstitial that is not ready gives
            // adType=true&adReady=false.
            SdkCore.reportSspException(
                "adInterstitial?adType=${ad is LevelPlayInterstitialAd}&adReady=${if (ad is LevelPlayInterstitialAd) ad.isAdReady() else false}",
                "ssp=s2&core=1.1.6&sv=" + LevelPlay.getSdkVersion() + "&av=1.1.6.0"
            )
            listener.onAdFailedToShow(adapter.toAdsError())
        }
    }.onFailure {
        // An exception from setListener or showAd is reported with its full stack trace and turned
        // into a show failure for the caller.
        SdkCore.reportSspException(it.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
        listener.onAdFailedToShow(adapter.toAdsError())
    }
}
