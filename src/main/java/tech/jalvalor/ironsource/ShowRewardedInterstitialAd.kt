/*
 * Uses the same type-and-readiness dispatch as ShowRewardedAd. A ready rewarded or interstitial ad
 * gets its matching wrapper listener and is shown on the activity. It differs only in the details
 * it reports when neither case applies.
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

class ShowRewardedInterstitialAd internal constructor(
    private val ad: Any?,
    private val activity: Activity,
    private val listener: CrackleAdListener,
    private val adapter: LevelPlaySsp,
    private val rewardListener: CrackleUserRewardListener,
) {
    fun show() {
        try {
            if (ad is LevelPlayRewardedAd && ad.isAdReady()) {
                ad.setListener(RewardedAdListener2(listener, adapter, rewardListener))
                ad.showAd(activity)
            } else if (ad is LevelPlayInterstitialAd && ad.isAdReady()) {
                // Interstitial objects also get a wrapper holding rewardListener, so both ad types
                // are given the reward callback.
                ad.setListener(RewardedInterstitialAdListener(listener, adapter, rewardListener))
                ad.showAd(activity)
            } else {
                // The report embeds the ad's string form, so a null ad yields
                // adRewardedInterstitial=null.
                val details = "adRewardedInterstitial=$ad"
                val rev = "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
                AdController.reportSspException(details, rev)
                listener.onAdFailedToShow(adapter.toAdsError())
            }
        } catch (e: Throwable) {
            // The full stack trace is sent as the reason, and the caller still receives
            // onAdFailedToShow.
            val errorReason = e.stackTraceToString()
            SdkCore.reportSspException(errorReason, "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
            listener.onAdFailedToShow(adapter.toAdsError())
        }
    }
}
