/*
 * Shows a cached interstitial. It builds a fresh request from the cached ad's data, hands it to
 * the SSP with impression and revenue hooks, then clears the holder.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.CachedAd2
import tech.jalvalor.core_sdk.ssp.SSP

internal class InterstitialShowCallback(
    private val activity: Activity,
    private val interstitialAd: CrackleInterstitialAd
) : (SSP, CachedAd2) -> Unit {
    override fun invoke(ssp: SSP, cacheAd: CachedAd2) {
        val staticCacheAd = cacheAd.ad
        // The two System.currentTimeMillis calls are separate reads, so the string id and the
        // timestamp can differ by a millisecond.
        CrackleInterstitialAd.buildRequest(
            cacheAd.sspName, activity,
            cacheAd.adUnitInfo,
            System.currentTimeMillis().toString(),
            interstitialAd.listener, interstitialAd.bidPrice, true,
            EmptyUnitAction, 0,
            0, 0,
            AdMetadata(),
            false,
            cacheAd.adUnitId, 0,
            System.currentTimeMillis(), cacheAd.bidInfo,
            false
        ).also {
            ssp.showInterstitialAd(
                activity,
                staticCacheAd, it,
                InterstitialCacheAction(interstitialAd, cacheAd),
                PriceReportCallback(cacheAd),
                interstitialAd.adUnitInfo.timeout
            )
            // Runs right after showInterstitialAd returns, whatever that call did.
            interstitialAd.adHolder = null
        }
    }
}
