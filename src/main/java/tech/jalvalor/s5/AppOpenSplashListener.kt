/*
 * Forwards Mintegral splash show events to a CrackleAdListener. On success, onShown runs before
 * onAdDisplayed. Show failure and dismissal both empty the host layout, clear the shared ready
 * flag and then notify the listener, so a later show starts from a cleared state.
 */
package tech.jalvalor.s5

import android.widget.RelativeLayout
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * layout is the container the ad was shown into; emptying it removes the splash views, but the
 * container itself stays in the view tree.
 */
class AppOpenSplashListener(
    private val onShown: () -> Unit,
    private val listener: CrackleAdListener,
    private val layout: RelativeLayout,
) : MBSplashShowListener {
    override fun onShowSuccessed(ids: MBridgeIds?) {
        onShown()
        with(listener) {
            onAdDisplayed()
        }
    }

    /**
     * A null message becomes an empty string, and the error code is always 0; the failure is also
     * reported to AdController after the listener is told.
     */
    override fun onShowFailed(ids: MBridgeIds?, msg: String?) {
        with(layout) {
            removeAllViews()
        }
        with(Constants.instance) {
            ready.set(false)
        }
        with(listener) {
            onAdFailedToShow(
                AdsError(
                    0,
                    msg ?: ""
                )
            )
        }
        AdController.reportSspException(
            "onShowFailedAppOpen=$msg",
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }

    override fun onDismiss(ids: MBridgeIds?, dismissType: Int) {
        with(layout) {
            removeAllViews()
        }
        with(Constants.instance) {
            ready.set(false)
        }
        with(listener) {
            onAdDismissed()
        }
    }

    override fun onAdClicked(ids: MBridgeIds?) {
        with(listener) {
            onAdClicked()
        }
    }

    /**
     * Zoom-out and countdown tick events are ignored.
     */
    override fun onZoomOutPlayStart(ids: MBridgeIds?) {
    }

    override fun onZoomOutPlayFinish(ids: MBridgeIds?) {
    }

    override fun onAdTick(ids: MBridgeIds?, millisUntilFinished: Long) {
    }
}
