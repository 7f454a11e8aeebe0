/*
 * Relays a splash ad's show events to a CrackleAdListener. Dismissal and show failure both empty
 * the container layout and reset Constants.ready before notifying the listener, while a successful
 * show runs the caller's callback ahead of onAdDisplayed.
 */
package tech.jalvalor.s5

import android.widget.RelativeLayout
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class AppOpenShowListener(
    private val callback: () -> Unit,
    private val listener: CrackleAdListener,
    private val layout: RelativeLayout
) : MBSplashShowListener {
    override fun onAdClicked(ids: MBridgeIds) { listener.onAdClicked() }
    override fun onAdTick(ids: MBridgeIds, elapsedSecond: Long) {}
    override fun onDismiss(ids: MBridgeIds, dismissType: Int) {
        // Detaches the ad from the layout that showSplashAd added to the activity's content view.
        layout.removeAllViews()
        Constants.ready.set(false)
        listener.onAdDismissed()
    }
    override fun onShowFailed(ids: MBridgeIds, errorMessage: String?) {
        layout.removeAllViews()
        Constants.ready.set(false)
        // A null SDK message becomes an empty string, and the error code is always 0.
        listener.onAdFailedToShow(AdsError(0, errorMessage ?: ""))
        AdController.reportSspException(
            "onShowFailedAppOpen=$errorMessage",
            "ssp=s5&core=1.1.6&av=1.1.6.0"
        )
    }
    override fun onShowSuccessed(ids: MBridgeIds) {
        callback()
        listener.onAdDisplayed()
    }
    override fun onZoomOutPlayFinish(ids: MBridgeIds) {}
    override fun onZoomOutPlayStart(ids: MBridgeIds) {}
}
