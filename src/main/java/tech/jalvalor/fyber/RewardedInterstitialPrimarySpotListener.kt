/*
 * Receives the result of the first spot in a rewarded-interstitial load. A failure destroys the
 * captured spot and decrements the shared counter. A success caches the spot with the flag true,
 * where the secondary listener uses false, and then tries to claim done.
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

/**
 * Request listener for the first spot of a rewarded-interstitial load. It uses the same shared
 * done and remaining protocol as the secondary listeners and caches under AdFormat2.RI.
 */
class RewardedInterstitialPrimarySpotListener(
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
        this.spot.destroy()
        // Example with two spots: if this one fails first, the counter drops from 2 to 1 and
        // nothing is reported. The ordinal and name go out only from whichever failure brings it
        // to 0.
        if (remaining.decrementAndGet() == 0 && !done.get()) {
            listener.onAdFailedToLoad(AdsError(errorCode.ordinal, errorCode.name))
        }
    }

    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot) {
        val crackleAd = CrackleAd(price, 0, 0)
        // A timeout of zero or less is replaced by 230.
        SdkCore.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat2.RI,
            listOf(this.spot, true),
            if (timeout > 0) timeout else 230,
            cacheKey,
            crackleAd,
            ""
        )
        // If the other spot loaded first, this ad stays cached but onAdLoaded is not called again.
        if (done.compareAndSet(false, true)) listener.onAdLoaded(price)
    }
}
