package tech.jalvalor.s5

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Satisfies the reward listener slot. It ignores any reward it receives.
 */
internal class RewardedInterstitialUserRewardListener :
    CrackleUserRewardListener {
    override fun onUserRewarded(crackleReward: CrackleReward) { }
}
