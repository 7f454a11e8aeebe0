package tech.jalvalor.s5

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Reward callbacks are accepted and ignored, so no reward reaches any other listener.
 */
internal class RewardedUserRewardListener : CrackleUserRewardListener {
    override fun onUserRewarded(crackleReward: CrackleReward) {}
}
