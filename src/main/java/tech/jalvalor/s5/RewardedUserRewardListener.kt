package tech.jalvalor.s5

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Registered alongside the load listener. It ignores any reward it receives.
 */
internal class RewardedUserRewardListener :
    CrackleUserRewardListener {
    override fun onUserRewarded(crackleReward: CrackleReward) { }
}
