/*
 * Shows a loaded app-open splash ad. When the object is an MBSplashHandler, a new RelativeLayout
 * is added to the activity's content view. An AppOpenSplashListener bound to that layout is set as
 * the show listener, and then the handler shows into the layout. Any other object, or any
 * throwable, is reported to AdController; the shared ready flag is then cleared and the listener
 * gets onAdFailedToShow.
 */
package tech.jalvalor.s5

import android.app.Activity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.mbridge.msdk.out.MBSplashHandler
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal fun showAppOpenAdCoroutine(
    ad: Any?,
    activity: Activity,
    listener: CrackleAdListener,
    adapter: MintegralSsp,
    onShown: () -> Unit
) {
    try {
        if (ad is MBSplashHandler) {
            with(
                RelativeLayout(
                    activity.applicationContext
                )
            ) {
                val layout = this
                // The layout must be attached before show so the splash has a parent inside the
                // visible window.
                with(activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)) {
                    addView(layout)
                }
                with(
                    AppOpenSplashListener(
                        onShown,
                        listener,
                        layout
                    )
                ) {
                    val splashListener = this
                    with(ad) {
                        setSplashShowListener(splashListener)
                        show(layout)
                    }
                }
            }
            // Success skips the failure tail below; later outcomes arrive through
            // AppOpenSplashListener.
            return
        } else {
            AdController.reportSspException(
                "adAppOpen=$ad",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        }
    } catch (e: Throwable) {
        AdController.reportSspException(
            e.stackTraceToString(),
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }
    with(Constants.instance) {
        ready.set(false)
    }
    with(listener) {
        onAdFailedToShow(adapter.createInternalError())
    }
}
