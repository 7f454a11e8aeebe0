/*
 * Relays LevelPlay rewarded-ad callbacks to a CrackleAdListener and sends reward grants to a
 * separate CrackleUserRewardListener. Display, click, close and display failure go to the ad
 * listener. Display failures are also reported with a rewarded tag. Load and info-change callbacks
 * are empty, so nothing about loading reaches either listener.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.LevelPlaySsp
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

class RewardedAdListener2(
    private val listener: CrackleAdListener,
    private val adapter: LevelPlaySsp,
    private val rewardListener: CrackleUserRewardListener
) :
    LevelPlayRewardedAdListener {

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
        // The adapter maps the error for the caller, and the raw message is reported tagged as
        // rewarded.
        listener.onAdFailedToShow(adapter.toAdsError(error))
        SdkCore.reportSspException("onAdDisplayFailedRewarded=${error.getErrorMessage()}", "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener.onAdClicked()
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener.onAdDismissed()
    }

    /**
     * The reward comes from LevelPlay's own grant. Its amount and name are passed positionally
     * into CrackleReward. This callback is separate from onAdClosed, so the order of reward and
     * dismissal follows LevelPlay's calls rather than this class.
     */
    override fun onAdRewarded(
        reward: LevelPlayReward,
        adInfo: LevelPlayAdInfo
    ) {
        rewardListener.onUserRewarded(
            CrackleReward(
                reward.amount,
                reward.name
            )
        )
    }
}
