/*
 * Handles the result of one rewarded-ad load. On success it passes the response info to
 * AdController.initFromConfig, caches the ad, attaches a revenue hook and reports the first
 * success. On failure it reports only when the shared count of outstanding loads reaches zero with
 * nothing loaded.
 */
package tech.jalvalor.init

import tech.jalvalor.s3.GoogleAdManagerSsp
import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdListener

// Rewarded-ad load callback for GoogleAdManagerSsp.

internal class LoadRewardedAdCallback(
    private val remaining: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val price: Double,
    private val adapter: GoogleAdManagerSsp,
    private val ttl: Int,
    private val placement: String,
    private val onRevenue: (Double) -> Unit,
) : RewardedAdLoadCallback() {

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        val body = rewardedAd.responseInfo.toString()
        AdController.initFromConfig(context, body)
        val ad = CrackleAd(price, 0, 0)
        // A ttl of zero or less falls back to 230.
        AdController.cacheAd(
            context.applicationContext, adapter.name, AdFormat2.R,
            rewardedAd, ttl.takeIf { it > 0 } ?: 230, placement, ad, "",
        )
        // Micros are divided by 1,000,000, so 250,000 micros reports 0.25.
        rewardedAd.onPaidEventListener = OnPaidEventListener { onRevenue(it.valueMicros.toDouble() / 1000000) }
        if (loaded.compareAndSet(false, true)) {
            listener.onAdLoaded(price)
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.responseInfo?.let { AdController.initFromConfig(context, it.toString()) }
        // Successes never decrement remaining, so a failure that follows any success never
        // triggers a report.
        if (remaining.decrementAndGet() == 0 && !loaded.get()) {
            listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
        }
    }
}
