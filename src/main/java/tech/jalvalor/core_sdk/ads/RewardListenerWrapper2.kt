/*
 * Forwards reward callbacks to an optional listener. When the listener is null, a reward is
 * dropped without error.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class RewardListenerWrapper2(private val rewardListener: CrackleUserRewardListener?) : CrackleUserRewardListener {
    override fun onUserRewarded(crackleReward: CrackleReward) {
        rewardListener?.onUserRewarded(crackleReward)
    }
}
