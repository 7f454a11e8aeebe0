/*
 * Acts as the result callback for a cached full-screen ad lookup. A found ad is removed from the
 * shared cache under its lock, the unit's counter is decremented, and the ad is passed with every
 * callback to FullScreenAdHandler. A null ad is reported to the listener as a show failure.
 */
package tech.jalvalor.core_sdk.core

import android.app.Activity
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class CachedAdShowCallback(
    private val adConfig: AdUnitInfo,
    private val activity: Activity,
    private val price: Double,
    private val adListener: CrackleAdListener?,
    private val onLimitReached: () -> Unit,
    private val onLoaded: (tech.jalvalor.core_sdk.ssp.SSP, CachedAd2) -> Unit
) : (Int, CachedAd2?) -> Unit {
    override fun invoke(adKey: Int, loadedAd: CachedAd2?) {
        if (loadedAd != null) {
            synchronized(Utils.cacheAd) { Utils.cacheAd.remove(loadedAd) }
            val requestCount = FullScreenAdHandler.decrementCounter(adConfig.adUnitId)
            FullScreenAdHandler.showFullScreenAd(
                activity,
                loadedAd,
                adConfig,
                price,
                adListener,
                onLimitReached,
                onLoaded
            )
            if (adConfig.cacheThreshold != 0) {
                // A threshold of zero skips this check; for example, adKey 3, threshold 5 and
                // count 4 give remaining 2, which calls onLimitReached.
                val remaining = adKey - 1
                if (remaining < adConfig.cacheThreshold && remaining < requestCount) onLimitReached()
            }
        } else {
            adListener?.onAdFailedToShow(AdErrors.adNotExist)
        }
    }
}
