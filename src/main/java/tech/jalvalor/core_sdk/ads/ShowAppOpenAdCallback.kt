/*
 * Callback that shows a cached app-open ad through the SSP it is given. It builds the
 * listener-side ad with AdWaterfallLoader.createAd and attaches an impression reporter and a
 * revenue reporter for the cache entry.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.ssp.SSP

internal class ShowAppOpenAdCallback(val activity: Activity, val appOpenAd: CrackleAppOpenAd) : (SSP, CachedAd) -> Unit {
    override fun invoke(ssp: SSP, cacheAd: CachedAd) {
        ssp.showAppOpenAd(
            activity, cacheAd.ad,
            AdWaterfallLoader.createAd(
                cacheAd.sspName, activity,
                cacheAd.adUnitInfo,
                System.currentTimeMillis().toString(),
                appOpenAd.listener, appOpenAd.bidPrice,
                true, VoidNoOpLambda,
                0, 0, 0,
                AdMetadata(), false,
                cacheAd.adUnitId, 0,
                System.currentTimeMillis(), cacheAd.targetData, false
            ),
            AppOpenAdLoadReporter(appOpenAd, cacheAd),
            CacheAdPriceReporter(cacheAd)
        )
        // The cached entry is cleared as soon as showAppOpenAd returns, whatever the outcome of
        // the show.
        appOpenAd.cachedAd = null
    }
}
