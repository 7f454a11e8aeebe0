/*
 * Records a loaded rewarded ad the same way as the interstitial path but caches it under the RI
 * format. The controller keeps the ad with its CPM, the caller gets the per-impression price, and
 * the listener hears of the load only once across both requests.
 */
package tech.jalvalor.s10

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen

internal fun RewardedLoadSucceededTask(
    adData: AdDataFullScreen,
    context: Context,
    adapter: CrackleRtbSsp,
    ad: CrackleRtbRewardedAd,
    priority: Int,
    placementId: String,
    onPriceReady: (Double) -> Unit,
    loaded: AtomicBoolean,
    listener: CrackleAdListener,
) {
    val price = adData.cpm
    val crackleAd = CrackleAd(price, 0, 0)
    // Priority falls back to 55 when it is not positive, so -1 becomes 55.
    AdController.cacheAd(
        context.applicationContext,
        adapter.name,
        AdFormat2.RI,
        ad,
        priority.takeIf { it > 0 } ?: 55,
        placementId,
        crackleAd,
        ""
    )
    // The per-impression price is the CPM divided by 1000, so a CPM of 4.0 gives 0.004.
    onPriceReady(price / 1000.0)
    // Whichever request succeeds first sets the flag and reports the raw CPM; later successes do
    // not notify the listener.
    if (loaded.compareAndSet(false, true)) {
        listener.onAdLoaded(price)
    }
}
