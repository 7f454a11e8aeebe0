/*
 * Starts a full-screen load for a rewarded ad, reading its bid price, unit info and listener. Each
 * call builds three fresh helper objects around the same ad.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.FullScreenAdManager

internal class RewardedAdLoadAction3(
    private val ad: CrackleRewardedAd,
    private val adUnitId: String
) : () -> Unit {
    override fun invoke() {
        FullScreenAdManager.loadFullScreenAd(
            ad.bidPrice,
            adUnitId,
            RewardedAdLoadAction2(ad),
            RewardedAdResultSetter(ad),
            RewardedAdStringLoader(ad),
            ad.adUnitInfo,
            ad.adListener
        )
    }
}
