/*
 * Handles a RewardedInterstitialAd load using the same shared counter and flag scheme as the
 * rewarded callbacks. A loaded ad is cached in AdController under AdFormat2.RI with the bid price,
 * and its paid events feed onPaid. listener is notified of success only once across sibling loads,
 * and of failure only when the last pending load fails.
 */
package tech.jalvalor.init

import tech.jalvalor.s3.GoogleAdManagerSsp
import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Rewarded interstitial callback listener.
 */
internal class LoadRewardedInterstitialCallback(
    private val remaining: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val price: Double,
    private val adapter: GoogleAdManagerSsp,
    private val ttl: Int,
    private val placement: String,
    private val onPaid: (Double) -> Unit
) : RewardedInterstitialAdLoadCallback() {

    /**
     * Delegates to the extension below, so the success steps run with the ad as receiver.
     */
    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        ad.handleAdLoaded()
    }
    
    /**
     * Caching comes before the loaded flag is set, so the ad is already stored when listener hears
     * onAdLoaded. Paid events convert micros to units, so 1_200_000 becomes 1.2.
     */
    private fun RewardedInterstitialAd.handleAdLoaded() {
        AdController.initFromConfig(context, responseInfo.toString())
        val loadedAd = CrackleAd(price, 0, 0)

        // A non-positive ttl falls back to 230.
        AdController.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat2.RI,
            this,
            ttl.takeIf { it > 0 } ?: 230,
            placement,
            loadedAd,
            ""
        )
        setOnPaidEventListener { adValue ->
            onPaid(adValue.valueMicros / 1_000_000.0)
        }
        if (loaded.compareAndSet(false, true)) {
            listener.onAdLoaded(price)
        }
    }

    /**
     * Logs the response info when present, then decrements the shared counter. The error is passed
     * on only if this was the last pending load and none succeeded.
     */
    override fun onAdFailedToLoad(error: LoadAdError) {
        error.responseInfo?.let { ResponseInfoLogger.logResponse(it, "toString(...)", AdController, context) }
        if (remaining.decrementAndGet() == 0 && !loaded.get()) {
            listener.onAdFailedToLoad(AdsError(error.code, error.message))
        }
    }
}
