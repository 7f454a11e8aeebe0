/*
 * Relays banner display events from the Fyber SDK. Clicks go to the CrackleAdViewAdListener, and
 * the plain impression evicts the cached banner and runs onImpression. The impression that carries
 * data passes a price to pricingCallback, and every other event is ignored.
 */
package tech.jalvalor.fyber

import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class BannerAdEventsListener(
    private val pricingCallback: (Double) -> Unit,
    private val adKey: Ref.ObjectRef<String>,
    private val onImpression: () -> Unit,
    private val listener: CrackleAdViewAdListener
) : InneractiveAdViewEventsListenerWithImpressionData {

    override fun onAdClicked(adSpot: InneractiveAdSpot) {
        listener.onAdClicked()
    }

    /**
     * Display errors are not forwarded to the listener.
     */
    override fun onAdEnteredErrorState(
        adSpot: InneractiveAdSpot,
        error: InneractiveUnitController.AdDisplayError
    ) {}

    override fun onAdExpanded(adSpot: InneractiveAdSpot?) {}

    override fun onAdImpression(adSpot: InneractiveAdSpot) {
        // adKey is a mutable box, so this uses the key it holds at impression time, not at
        // construction.
        SdkCore.removeCachedAd(adKey.element)
        onImpression()
    }

    override fun onAdImpression(adSpot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // The price stays 0.0 when either the impression data or its pricing is missing, and
        // pricingCallback is still called.
        var price = 0.00

        if(impressionData != null && impressionData.pricing!=null){
            price = impressionData.pricing!!.value
        }

        pricingCallback(price)
    }

    override fun onAdResized(adSpot: InneractiveAdSpot?) {}

    override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {}

    override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {}

    override fun onAdCollapsed(adSpot: InneractiveAdSpot?) {}
}
