/*
 * Relays the full-screen events of an app-open ad to a CrackleAdListener and to two
 * creator-supplied callbacks, one for revenue and one for a plain impression. On dismissal or a
 * display error, the held spot is destroyed before the listener is told. An error is also reported
 * through SdkCore under an app-open tag, and the external-app and internal-browser events do
 * nothing.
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
 * spot is typed Any but is cast to InneractiveAdSpot on dismissal and on error, so any other
 * object throws ClassCastException there.
 */
internal class AppOpenAdEventsListener(
    private val onRevenue: (Double) -> Unit,
    private val onImpression: () -> Unit,
    private val listener: CrackleAdListener,
    private val spot: Any
) : InneractiveFullscreenAdEventsListenerWithImpressionData {
    /**
     * With no impression data or no pricing, revenue is still reported, as 0.0.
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
        // The code is always -1, and a null message becomes the text "null".
        listener.onAdFailedToShow(AdsError(-1, adDisplayError.message.toString()))
        SdkCore.reportSspException("onAdEnteredErrorStateAppOpen=${adDisplayError.message}", "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0")
    }
}
