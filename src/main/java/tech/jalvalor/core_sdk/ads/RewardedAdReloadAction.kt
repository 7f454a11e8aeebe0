/*
 * Reloads a rewarded ad from the ad object's own context, unit, listeners and bid price, with the
 * current time in milliseconds as a string.
 */
package tech.jalvalor.core_sdk.ads

internal class RewardedAdReloadAction(
    private val ad: CrackleRewardedAd
) : () -> Unit {
    override fun invoke() {
        RewardedAdLoader2.loadAd(
            ad.context,
            ad.adUnitInfo,
            System.currentTimeMillis().toString(),
            ad.adListener,
            ad.rewardListener,
            ad.bidPrice
        )
    }
}
