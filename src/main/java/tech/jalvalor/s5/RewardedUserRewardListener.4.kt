package tech.jalvalor.s5

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Passes each reward to the wrapped listener unchanged.
 */
class RewardedUserRewardListener(
    private val listener: CrackleUserRewardListener
) : CrackleUserRewardListener {

    override fun onUserRewarded(crackleReward: CrackleReward) {
        listener.onUserRewarded(crackleReward)
    }
}
