/*
 * Lets an interstitial stand in for a rewarded ad. LevelPlay interstitial callbacks go to a
 * CrackleAdListener, and the close event also grants a reward to a CrackleUserRewardListener.
 * Interstitials have no reward callback, so the grant is tied to closing instead.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.LevelPlaySsp
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedInterstitialAdListener(
    private val listener: CrackleAdListener,
    private val adapter: LevelPlaySsp,
    private val rewardListener: CrackleUserRewardListener
) : LevelPlayInterstitialAdListener {

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        listener.onAdDisplayed()
    }

    override fun onAdDisplayFailed(
        error: LevelPlayAdError,
        adInfo: LevelPlayAdInfo
    ) {
        listener.onAdFailedToShow(adapter.toAdsError(error))
        // This tag marks failures of interstitials shown in a rewarded slot, separate from plain
        // interstitial failures.
        SdkCore.reportSspException("onAdDisplayFailedInterstitialInRewarded=${error.getErrorMessage()}", "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener.onAdClicked()
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        // Dismissal is sent before the reward. The reward carries CrackleReward's default values
        // rather than anything from LevelPlay, and it is granted on every close, whatever was
        // watched.
        listener.onAdDismissed()
        // Reports a default reward once the ad is closed
        rewardListener.onUserRewarded(CrackleReward())
    }
}
