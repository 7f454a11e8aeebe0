/*
 * Records an impression for a cached interstitial, pairing the interstitial's context with the
 * cached ad's unit name, id and bid info.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.CachedAd2

internal class InterstitialCacheAction(
    private val interstitialAd: CrackleInterstitialAd,
    private val cacheAd: CachedAd2
) : () -> Unit {
    override fun invoke() {
        AdStatsRecorder.recordImpression(
            interstitialAd.context,
            cacheAd.adUnitInfo.adUnitName,
            cacheAd.id,
            cacheAd.bidInfo
        )
    }
}
