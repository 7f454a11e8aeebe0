/*
 * Builds a fresh ad spot whose fullscreen unit controller carries a video content controller. It
 * then attaches an InterstitialAdRequestListener and starts the request for sspPid. Results arrive
 * through that listener; only exceptions thrown while setting up or issuing the request are
 * handled here.
 */
package tech.jalvalor.fyber

import tech.jalvalor.s6.FyberMarketplaceSsp
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Requests a fullscreen video ad and reports the result to the listener
 */
@Suppress("TooGenericExceptionCaught", "unused")
fun FyberMarketplaceSsp.loadInterstitialAd(
    ctx: Context,
    adId: String,
    ttl: Int,
    price: Double,
    listener: CrackleAdListener,
    sspPid: String
) {
    try {
        // Config merging runs on every load, ahead of spot creation.
        mergeAndApplyConfig()
        val spot = InneractiveAdSpotManager.get().createSpot()
        val unitController = InneractiveFullscreenUnitController()
        unitController.addContentController(InneractiveFullscreenVideoContentController())
        spot.addUnitController(unitController)

        // The listener is attached before requestAd so that a result has a receiver.
        spot.setRequestListener(
            InterstitialAdRequestListener(
                price = price,
                context = ctx,
                spot = spot,
                ttl = ttl,
                adId = adId,
                listener = listener,
                self = this
            )
        )
        spot.requestAd(InneractiveAdRequest(sspPid))
    } catch (throwable: Throwable) {
        // Any throwable is reported with its stack trace, and the listener then gets
        // internalError(), so a setup failure still ends in onAdFailedToLoad.
        SdkCore.reportSspException(throwable.stackTraceToString(), "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0")
        listener.onAdFailedToLoad(internalError())
    }
}
