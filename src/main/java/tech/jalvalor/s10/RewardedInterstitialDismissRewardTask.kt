/*
 * On run, reports the dismissal to the ad listener and then grants a reward through the reward
 * listener, in that order.
 */
package tech.jalvalor.s10

import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class RewardedInterstitialDismissRewardTask(
    val listener: CrackleAdListener,
    val rewardListener: CrackleUserRewardListener
) {
    fun run() {
        listener.onAdDismissed()
        // A new default CrackleReward is built on every run call.
        rewardListener.onUserRewarded(CrackleReward())
    }
}
