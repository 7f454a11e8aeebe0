/*
 * Callback that stores each CachedAd it receives on the wrapped rewarded interstitial ad,
 * overwriting any earlier one.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.CachedAd

internal class CacheAdAssigner(val ad: CrackleRewardedInterstitialAd) : (CachedAd) -> Unit {
    override fun invoke(cacheAd: CachedAd) { ad.cacheAd = cacheAd }
}
