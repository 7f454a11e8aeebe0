package tech.jalvalor.ironsource

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Forwards rewarded-ad show events to the Crackle listeners. It is attached only at show time, so
 * the load callbacks stay empty.
 */
class RewardedAdListener2(
    private val listener: CrackleAdListener,
    private val adapter: ZZS2,
    private val rewardListener: CrackleUserRewardListener,
) : LevelPlayRewardedAdListener {
    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener.onAdClicked()
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener.onAdDismissed()
    }

    override fun onAdDisplayFailed(
        error: LevelPlayAdError,
        adInfo: LevelPlayAdInfo,
    ) {
        // The caller is told of the failure before the report is sent, so a failing report cannot
        // suppress the callback.
        listener.onAdFailedToShow(adapter.convertError(error))
        val details = "onAdDisplayFailedRewardedInterstitial=${error.errorMessage}"
        ErrorReporter.report(
            StringBuilder("ssp=s2&core=1.1.6&sv="),
            "&av=1.1.6.0",
            AdController,
            details,
        )
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        listener.onAdDisplayed()
    }

    override fun onAdRewarded(
        reward: LevelPlayReward,
        adInfo: LevelPlayAdInfo,
    ) {
        // Passes the SDK's amount and name through unchanged.
        rewardListener.onUserRewarded(CrackleReward(reward.amount, reward.name))
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}

    override fun onAdLoadFailed(error: LevelPlayAdError) {}

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {}
}
