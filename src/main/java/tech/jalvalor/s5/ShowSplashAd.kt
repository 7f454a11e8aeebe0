/*
 * Shows a splash ad from a load result, which must be a two-item list holding an MBSplashHandler
 * and a String passed to show. A fresh RelativeLayout is added to the activity's content view to
 * host the ad, and AppOpenShowListener later removes its children. Bad input or a throwable is
 * reported, then ready is reset and onAdFailedToShow receives the adapter's internal error.
 */
package tech.jalvalor.s5

import android.app.Activity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.mbridge.msdk.out.MBSplashHandler
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

suspend fun showSplashAd(
    result: Any?,
    activity: Activity,
    listener: CrackleAdListener,
    adapter: MintegralBidSsp,
    callback: () -> Unit
) {
    try {
        if (result is List<*> && result.size == 2 && result[0] is MBSplashHandler && result[1] is String) {
            val handler: MBSplashHandler = result[0] as MBSplashHandler
            val layout = RelativeLayout(activity.applicationContext)
            (activity.window.decorView.findViewById<ViewGroup>(android.R.id.content) as ViewGroup).addView(layout)
            handler.setSplashShowListener(AppOpenShowListener(callback, listener, layout))
            // Display, dismissal or failure arrives later through AppOpenShowListener.
            handler.show(layout, result[1] as String)
            return
        } else {
            AdController.reportSspException(
                "adAppOpen=$result",
                "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        }
    } catch (t: Throwable) {
        AdController.reportSspException(
            t.stackTraceToString(),
            "ssp=s5&core=1.1.6&av=1.1.6.0"
        )
    }
    Constants.ready.set(false)
    listener.onAdFailedToShow(
        adapter.internalError()
    )
}
