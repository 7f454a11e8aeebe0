/*
 * Lets code hold a non-null CrackleUserRewardListener even when the caller gave none; with a null
 * delegate, each reward is dropped.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Forwards rewards to a nullable [CrackleUserRewardListener].
 */
internal class RewardListenerWrapper(
    private val delegate: CrackleUserRewardListener?,
) : CrackleUserRewardListener {
    override fun onUserRewarded(crackleReward: CrackleReward) {
        delegate?.onUserRewarded(crackleReward)
    }
}
