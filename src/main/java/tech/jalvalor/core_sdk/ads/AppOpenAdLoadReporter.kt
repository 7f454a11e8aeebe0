/*
 * Callback that records an impression for a cached app-open ad. The context comes from the ad,
 * while the placement, unit id and target data come from the cache entry.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.CachedAd

internal class AppOpenAdLoadReporter(val appOpenAd: CrackleAppOpenAd, val cacheAd: CachedAd) : () -> Unit {
    override fun invoke() {
        AdStatsRecorder.recordImpression(appOpenAd.context, cacheAd.adUnitInfo.placementId, cacheAd.adUnitId, cacheAd.targetData)
    }
}
