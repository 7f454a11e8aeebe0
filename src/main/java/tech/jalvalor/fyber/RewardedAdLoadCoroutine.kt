/*
 * Starts a rewarded-ad load on one or two Fyber spots that race through shared state. After the
 * merged config is applied, the primary spot requests publisherId. When publisherCode is not
 * empty, a secondary spot requests publisherCode. Both listeners get the same done flag and
 * remaining counter. Any exception during setup is reported to SdkCore and becomes
 * onAdFailedToLoad.
 */
package tech.jalvalor.fyber

import tech.jalvalor.s6.FyberMarketplaceSsp
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

fun FyberMarketplaceSsp.loadRewardedAd(
    publisherCode: String, publisherId: String,
    listener: CrackleAdListener, ecpm: Double, context: Context, timeout: Int, cacheKey: String
) = runCatching {
    mergeAndApplyConfig()

    // Up to two spots are requested: the first success reports the load, the last failure reports the error.
    val done = AtomicBoolean(false)
    // The count must equal the number of requests sent, because failures decrement it and only the
    // one that reaches zero may report an error. With two spots, the first failure leaves 1 and
    // stays silent, and the second reaches 0 and reports unless done is already set.
    val remaining = AtomicInteger(if (publisherCode.isNotEmpty()) 2 else 1)

    val spot = InneractiveAdSpotManager.get().createSpot()
    // Each spot gets its own unit controller holding a video content controller, attached before
    // its request is made.
    val controller = InneractiveFullscreenUnitController().apply {
        addContentController(InneractiveFullscreenVideoContentController())
    }
    spot.addUnitController(controller)
    spot.setRequestListener(
        RewardedAdRequestListener(
            ecpm,
            context,
            spot,
            timeout,
            cacheKey,
            listener,
            done,
            remaining,
            this
        )
    )
    spot.requestAd(InneractiveAdRequest(publisherId))

    if (publisherCode.isNotEmpty()) {
        val secondarySpot = InneractiveAdSpotManager.get().createSpot()
        val secondaryController = InneractiveFullscreenUnitController().apply {
            addContentController(InneractiveFullscreenVideoContentController())
        }
        secondarySpot.addUnitController(secondaryController)
        secondarySpot.setRequestListener(
            RewardedAdSecondarySpotListener(
                ecpm,
                context,
                this,
                secondarySpot,
                timeout,
                cacheKey,
                done,
                listener,
                remaining
            )
        )
        secondarySpot.requestAd(InneractiveAdRequest(publisherCode))
    }
}.getOrElse { exception ->
    SdkCore.reportSspException(exception.stackTraceToString(), "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0")
    listener.onAdFailedToLoad(internalError())
}
