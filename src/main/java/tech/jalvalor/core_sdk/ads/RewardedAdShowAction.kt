/*
 * Packages an impression record for a shown rewarded ad as a no-argument callback.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.CachedAd2

/**
 * Records an impression for the rewarded ad's cached request.
 */
internal class RewardedAdShowAction(
    private val rewardedAd: CrackleRewardedAd,
    private val request: CachedAd2
) : () -> Unit {
    override fun invoke() {
        // The context is read from the rewarded ad at call time. The unit id, SSP name and bid
        // info come from the cached request.
        AdStatsRecorder.recordImpression(
            rewardedAd.context,
            request.adUnitInfo.adUnitId,
            request.sspName,
            request.bidInfo
        )
    }
}
