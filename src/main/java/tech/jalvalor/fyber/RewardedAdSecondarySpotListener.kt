/*
 * Handles the result of the second spot in a rewarded-ad load and shares a done flag and a
 * remaining counter with the first spot's listener. A success caches the ad in SdkCore and tries
 * to claim done, while a failure destroys the spot and counts down.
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

internal class RewardedAdSecondarySpotListener(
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
        // Only the failure that brings the count to zero reports, and only if nothing loaded.
        // Success never decrements, so after one success the count cannot reach zero.
        if (remaining.decrementAndGet() == 0 && !done.get()) {
            listener.onAdFailedToLoad(AdsError(errorCode.ordinal, errorCode.name))
        }
    }

    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot) {
        val crackleAd = CrackleAd(price, 0, 0)
        // The ad is cached even if the other spot already won, and a timeout of zero or less
        // becomes 230.
        SdkCore.cacheAd(
            context.applicationContext,
            adapter.name,
            AdFormat2.R,
            listOf(this.spot, false),
            if (timeout > 0) timeout else 230,
            cacheKey,
            crackleAd,
            ""
        )
        // compareAndSet lets only the first successful spot call onAdLoaded.
        if (done.compareAndSet(false, true)) listener.onAdLoaded(price)
    }
}
