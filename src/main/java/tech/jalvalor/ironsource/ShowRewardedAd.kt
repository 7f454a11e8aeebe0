/*
 * Shows an already loaded LevelPlay ad held as an untyped value, which may be a rewarded or an
 * interstitial ad object. show() checks the runtime type and readiness, attaches a wrapper
 * listener built from the Crackle ad and reward listeners, then displays the ad on the activity.
 * Any other case, or any thrown error, is reported with a version string and ends in
 * onAdFailedToShow.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.LevelPlaySsp
import tech.jalvalor.core_sdk.core.SdkCore
import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class ShowRewardedAd internal constructor(
    private val ad: Any?,
    private val activity: Activity,
    private val listener: CrackleAdListener,
    private val adapter: LevelPlaySsp,
    private val rewardListener: CrackleUserRewardListener,
) {
    fun show() {
        try {
            if (ad is LevelPlayRewardedAd && ad.isAdReady()) {
                // The wrapper is set before showAd so that callbacks fired during display reach
                // it.
                ad.setListener(RewardedAdListener2(listener, adapter, rewardListener))
                ad.showAd(activity)
            } else if (ad is LevelPlayInterstitialAd && ad.isAdReady()) {
                ad.setListener(RewardedInterstitialAdListener(listener, adapter, rewardListener))
                ad.showAd(activity)
            } else {
                val details =
                    "adRewarded?adType=${ad is LevelPlayRewardedAd}&adReady=${ad is LevelPlayRewardedAd && ad.isAdReady()}"
                val rev = "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
                AdController.reportSspException(details, rev)
                listener.onAdFailedToShow(adapter.toAdsError())
            }
        } catch (e: Throwable) {
            // Catching Throwable means failures inside setListener or showAd still reach
            // onAdFailedToShow instead of propagating to the caller.
            val errorReason = e.stackTraceToString()
            SdkCore.reportSspException(errorReason, "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
            listener.onAdFailedToShow(adapter.toAdsError())
        }
    }
}
