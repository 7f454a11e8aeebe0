/*
 * Handles the Ad Manager interstitial load that the rewarded flow starts. On success it caches the
 * ad in AdController under AdFormat2.R, sends paid events to onPaid and reports onAdLoaded only if
 * it wins the shared loaded flag. On failure it counts down the shared remaining counter.
 */
package tech.jalvalor.init

import tech.jalvalor.s3.GoogleAdManagerSsp
import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Ad Manager rewarded callback listener.
 */
internal class LoadRewardedAdManagerCallback(
    private val remaining: AtomicInteger,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val price: Double,
    private val adapter: GoogleAdManagerSsp,
    private val ttl: Int,
    private val placement: String,
    private val onPaid: (Double) -> Unit
) : AdManagerInterstitialAdLoadCallback() {

    /**
     * Runs in order: pass the response info text to AdController.initFromConfig, cache the ad with
     * the bid price, then attach revenue reporting and notify. A ttl of 0 or -5 caches for 230,
     * while a ttl of 60 stays 60.
     */
    private fun AdManagerInterstitialAd.handleAdLoaded() {
        AdController.initFromConfig(context, responseInfo.toString())
        val loadedAd = CrackleAd(price, 0, 0)

        // A non-positive ttl falls back to 230.
        AdController.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat2.R,
            this,
            ttl.takeIf { it > 0 } ?: 230,
            placement,
            loadedAd,
            ""
        )
        // Paid values are converted from micros, so 750_000 becomes 0.75.
        setOnPaidEventListener { adValue ->
            onPaid(adValue.valueMicros / 1_000_000.0)
        }
        if (loaded.compareAndSet(false, true)) {
            listener.onAdLoaded(price)
        }
    }

    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
        interstitialAd.handleAdLoaded()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        error.responseInfo?.let { ResponseInfoLogger.logResponse(it, "toString(...)", AdController, context) }
        // Only the failure that brings remaining to 0 can report, and only when no sibling load
        // has succeeded. The code and message come from this last failure, not from the first one.
        if (remaining.decrementAndGet() == 0 && !loaded.get()) {
            listener.onAdFailedToLoad(AdsError(error.code, error.message))
        }
    }
}
