/*
 * Receives the result of the second spot in a rewarded-interstitial load and mirrors the primary
 * listener, except that the cached list carries false. Both share one done flag and one remaining
 * counter. Whichever spot succeeds first announces the load, and an error surfaces only when the
 * counter reaches zero with nothing loaded.
 */
package tech.jalvalor.fyber

import tech.jalvalor.s6.FyberMarketplaceSsp
import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class RewardedInterstitialSecondarySpotListener(
    private val price: Double,
    private val context: Context,
    private val adapter: FyberMarketplaceSsp,
    private val spot: InneractiveAdSpot,
    private val timeout: Int,
    private val cacheKey: String,
    private val done: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val remaining: AtomicInteger
) : InneractiveAdSpot.RequestListener {
    override fun onInneractiveFailedAdRequest(
        spot: InneractiveAdSpot,
        errorCode: InneractiveErrorCode
    ) {
        // The spot destroyed is the one given at construction, not the callback argument.
        this.spot.destroy()
        if (remaining.decrementAndGet() == 0 && !done.get()) {
            listener.onAdFailedToLoad(AdsError(errorCode.ordinal, errorCode.name))
        }
    }

    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot) {
        val crackleAd = CrackleAd(price, 0, 0)
        // Caching happens before the done check, so a losing success still leaves its ad in
        // SdkCore, and a timeout of 0 or below becomes 230.
        SdkCore.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat2.RI,
            listOf(this.spot, false),
            if (timeout > 0) timeout else 230,
            cacheKey,
            crackleAd,
            ""
        )
        if (done.compareAndSet(false, true)) listener.onAdLoaded(price)
    }
}
