package tech.jalvalor.s5

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Passes each reward unchanged to the wrapped listener.
 */
class RewardedUserRewardListener(private val listener: CrackleUserRewardListener) :
    CrackleUserRewardListener {
    override fun onUserRewarded(crackleReward: CrackleReward) {
        with(listener) {
            onUserRewarded(crackleReward)
        }
    }
}
