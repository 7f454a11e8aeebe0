package tech.jalvalor.ironsource

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Interstitial listener for rewarded-interstitial placements. The interstitial SDK has no reward
 * callback.
 */
class RewardedInterstitialAdListener(
    private val listener: CrackleAdListener,
    private val adapter: ZZS2,
    private val rewardListener: CrackleUserRewardListener,
) : LevelPlayInterstitialAdListener {
    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener.onAdClicked()
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener.onAdDismissed()
        // The reward is granted on every close, with a default CrackleReward, after dismissal is
        // reported.
        rewardListener.onUserRewarded(CrackleReward())
    }

    override fun onAdDisplayFailed(
        error: LevelPlayAdError,
        adInfo: LevelPlayAdInfo,
    ) {
        // The failure reaches the caller before the error report is sent. No reward is given on
        // this path.
        listener.onAdFailedToShow(adapter.convertError(error))
        val details = "onAdDisplayFailedInterstitialInRewardedInt=${error.errorMessage}"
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

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}

    override fun onAdLoadFailed(error: LevelPlayAdError) {}

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {}
}
