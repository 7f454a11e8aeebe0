/*
 * Handles the full-screen events of an interstitial. Impressions feed the revenue and impression
 * callbacks, and clicks go straight to the CrackleAdListener. Dismissal or a display error first
 * destroys the spot and then informs the listener, and display errors are also reported to SdkCore
 * under an interstitial tag.
 */
package tech.jalvalor.fyber

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * The Any-typed spot must be an InneractiveAdSpot, because both teardown paths cast it and would
 * otherwise throw ClassCastException.
 */
internal class InterstitialAdEventsListener(
    private val onRevenue: (Double) -> Unit,
    private val onImpression: () -> Unit,
    private val listener: CrackleAdListener,
    private val spot: Any
) : InneractiveFullscreenAdEventsListenerWithImpressionData {
    /**
     * A missing ImpressionData or pricing still fires onRevenue, with 0.0.
     */
    override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot?, impressionData: ImpressionData?) =
        onRevenue(impressionData?.pricing?.value ?: 0.0)
    override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) = onImpression()
    override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) = listener.onAdClicked()
    override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot) { (spot as InneractiveAdSpot).destroy(); listener.onAdDismissed() }
    override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) {}
    override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {}
    override fun onAdEnteredErrorState(inneractiveAdSpot: InneractiveAdSpot, adDisplayError: InneractiveUnitController.AdDisplayError) {
        (spot as InneractiveAdSpot).destroy()
        // The error code is fixed at -1, and toString turns a null message into "null".
        listener.onAdFailedToShow(AdsError(-1, adDisplayError.message.toString()))
        SdkCore.reportSspException("onAdEnteredErrorStateInterstitial=${adDisplayError.message}", "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0")
    }
}
