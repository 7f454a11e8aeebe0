/*
 * Shows a cached rewarded interstitial through the given SSP, then drops the cached ad from the ad
 * object. The request passed to the SSP is rebuilt from the cached entry and the ad's listeners,
 * using fixed zeros, a fresh AdMetadata and the current time. The reward, report and price
 * callbacks wrap the same ad and cached entry.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.CachedAd2
import tech.jalvalor.core_sdk.ssp.SSP

internal class RewardedInterstitialShowAction(
    private val activity: Activity,
    private val ad: CrackleRewardedInterstitialAd
) : (SSP, CachedAd2) -> Unit {
    override fun invoke(ssp: SSP, cacheAd: CachedAd2) {
        ssp.showRewardedInterstitialAd(
            activity,
            cacheAd.adObject,
            RewardedAdLoader.createAdRequest(
                cacheAd.sspName,
                activity,
                cacheAd.adUnitInfo,
                System.currentTimeMillis().toString(),
                ad.adListener,
                ad.rewardListener,
                ad.bidPrice,
                true,
                EmptyUnitCallback,
                0,
                0,
                0,
                AdMetadata(),
                false,
                cacheAd.adUnitId,
                0,
                System.currentTimeMillis(),
                cacheAd.bidInfo,
                false
            ),
            RewardListenerWrapper(ad.rewardListener),
            RewardedInterstitialReportAction(ad, cacheAd),
            PriceReporter(cacheAd),
            ad.adUnitInfo.timeout
        )
        // The cached ad is cleared as soon as the show call returns.
        ad.cacheAd = null
    }
}
