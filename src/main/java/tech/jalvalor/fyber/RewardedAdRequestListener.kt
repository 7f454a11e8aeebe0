/*
 * Handles one rewarded request, with loadedFlag and pendingRequests passed in so that listeners
 * given the same objects act together. A success caches the spot paired with true under format R.
 * It reports the price only if no earlier success has set the flag.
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

internal class RewardedAdRequestListener(
    private val price: Double,
    private val context: Context,
    private val spot: InneractiveAdSpot,
    private val ttl: Int,
    private val adId: String,
    private val listener: CrackleAdListener,
    private val loadedFlag: AtomicBoolean,
    private val pendingRequests: AtomicInteger,
    private val self: FyberMarketplaceSsp
) : InneractiveAdSpot.RequestListener {
    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        val ad = CrackleAd(
            price,
            0,
            0
        )

        SdkCore.cacheAd(
            context.applicationContext,
            self.name,
            AdFormat2.R,
            listOf(spot, true),
            if (ttl <= 0) 230 else ttl,
            adId,
            ad,
            ""
        )

        if (loadedFlag.compareAndSet(false, true)) {
            listener.onAdLoaded(price)
        }
    }

    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        spot.destroy()
        // A failure is reported only by the request that brings the counter to zero while nothing
        // has loaded. For example, with 2 pending, the first failure leaves 1 and stays silent,
        // and the second reaches 0 and reports its own error. Successes never decrement the
        // counter.
        if (pendingRequests.decrementAndGet() == 0 && !loadedFlag.get()) {
            listener.onAdFailedToLoad(
                AdsError(
                    code = inneractiveErrorCode.ordinal,
                    message = inneractiveErrorCode.name
                )
            )
        }
    }
}
