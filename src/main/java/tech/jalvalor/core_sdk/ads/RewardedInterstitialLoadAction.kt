/*
 * Zero-argument callback that starts a full-screen load through FullScreenAdManager for a rewarded
 * interstitial. It passes three callback objects bound to the same ad, along with its bid price,
 * unit info and listener.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.FullScreenAdManager

class RewardedInterstitialLoadAction(
    private val ad: CrackleRewardedInterstitialAd,
    private val adUnitId: String
) : () -> Unit {
    override fun invoke() {
        FullScreenAdManager.loadFullScreenAd(
            this.ad.bidPrice,
            this.adUnitId,
            LoadAndCacheAdReference(ad),
            CacheAdAssigner(ad),
            LoadAndReturnAdReference(ad),
            ad.adUnitInfo,
            ad.adListener
        )
    }
}
