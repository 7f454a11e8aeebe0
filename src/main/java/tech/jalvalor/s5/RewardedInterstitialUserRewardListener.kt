package tech.jalvalor.s5

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Passes each reward unchanged to the wrapped listener. Built without one (registered alongside
 * the load listener), it ignores any reward it receives.
 */
internal class RewardedInterstitialUserRewardListener(private val listener: CrackleUserRewardListener?) :
    CrackleUserRewardListener {
    constructor() : this(null)

    override fun onUserRewarded(crackleReward: CrackleReward) {
        listener?.onUserRewarded(crackleReward)
    }
}
