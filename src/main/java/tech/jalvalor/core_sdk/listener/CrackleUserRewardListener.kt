package tech.jalvalor.core_sdk.listener

import androidx.annotation.Keep
import tech.jalvalor.core_sdk.CrackleReward

/**
 * Called when the user earns the reward of a rewarded ad.
 */
@Keep
fun interface CrackleUserRewardListener {
    fun onUserRewarded(reward: CrackleReward)
}
