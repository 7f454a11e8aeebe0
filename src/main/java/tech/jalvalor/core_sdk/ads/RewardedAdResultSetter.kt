/*
 * Callback that stores a loaded cached ad as the wrapped CrackleRewardedAd's current ad, replacing
 * any earlier one.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.CachedAd2

class RewardedAdResultSetter(
    private val rewardedAd: CrackleRewardedAd
) : (CachedAd2) -> Unit {
    override fun invoke(cachedAd: CachedAd2) {
        rewardedAd.currentAd = cachedAd
    }
}
