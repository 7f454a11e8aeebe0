/*
 * Zero-argument callback that records an impression for a shown cached ad. The unit ID, SSP name
 * and bid come from the cached ad, and only the context comes from the rewarded interstitial.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.CachedAd2

class RewardedInterstitialReportAction(
    private val ad: CrackleRewardedInterstitialAd,
    private val cachedAd: CachedAd2
) : () -> Unit {
    override fun invoke() {
        AdStatsRecorder.recordImpression(
            context = ad.appContext,
            adUnitId = cachedAd.adUnitInfo.adUnitId,
            sspName = cachedAd.sspName,
            bid = cachedAd.bidInfo
        )
    }
}
