package tech.jalvalor.fyber

import tech.jalvalor.s6.FyberMarketplaceSsp
import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class InterstitialAdRequestListener(
    private val price: Double,
    private val context: Context,
    private val spot: InneractiveAdSpot,
    private val ttl: Int,
    private val adId: String,
    private val listener: CrackleAdListener,
    private val self: FyberMarketplaceSsp,
) : InneractiveAdSpot.RequestListener {
    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        // The two zeros fill the positions where the banner listener passes width and height.
        val ad = CrackleAd(
            price,
            0,
            0
        )

        // A ttl of zero or below becomes 230.
        SdkCore.cacheAd(
            context.applicationContext,
            self.name,
            AdFormat2.I,
            spot,
            if (ttl <= 0) 230 else ttl,
            adId,
            ad,
            ""
        )

        listener.onAdLoaded(price)
    }

    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        spot.destroy()
        // The code is the error enum's ordinal and the message its name, so the code depends on
        // the enum's declaration order.
        listener.onAdFailedToLoad(
            AdsError(
                code = inneractiveErrorCode.ordinal,
                message = inneractiveErrorCode.name
            )
        )
    }
}
