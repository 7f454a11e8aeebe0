/*
 * Handles the outcome of a rewarded ad request using an attempt counter and a loaded flag supplied
 * by the caller, so several requests can share them and report one result. A loaded ad is cached
 * and given a paid-event handler, and then only the first success among the sharers fires
 * onAdLoaded. Each failure decrements the counter, and only the failure that reaches zero with
 * nothing loaded reports its error.
 */
package tech.jalvalor.s14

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

class RewardedLoadCallback(
    private val context: Context,
    private val attemptCount: AtomicInteger,
    private val isLoaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val price: Double,
    private val adapter: GoogleMobileAdsSsp,
    private val expiry: Int,
    private val adUnitIdAfterLoad: String,
    private val paidEventHandler: (Double) -> Unit
) : RewardedAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedAd) {
        AdController.initFromConfig(context, ad.responseInfo.toString())

        val crackleAd = CrackleAd(price, 0, 0)

        // An expiry of zero or below falls back to 230, so -1 caches with 230.
        AdController.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat2.R,
            ad,
            if (expiry <= 0) 230 else expiry,
            adUnitIdAfterLoad,
            crackleAd,
            ""
        )

        ad.onPaidEventListener = OnPaidEventListener { adValue ->
            paidEventHandler(adValue.valueMicros.toDouble() / 1000000)
        }

        if (isLoaded.compareAndSet(false, true)) {
            listener.onAdLoaded(price)
        }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        AdController.initFromConfig(context, error.responseInfo.toString())

        // The counter's starting value must equal the number of requests sharing it. With a start
        // of 1, the first failure reports at once.
        if (attemptCount.decrementAndGet() == 0 && !isLoaded.get()) {
            listener.onAdFailedToLoad(AdsError(error.code, error.message))
        }
    }
}
