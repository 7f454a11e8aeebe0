/*
 * Starts the ShowFullScreenStatic activity to display ad markup and passes that activity's
 * callbacks on to this launcher's listener.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import tech.jalvalor.cracklertbsdk.ShowFullScreenStatic
import tech.jalvalor.cracklertbsdk.listeners.AdListener2

class FullScreenAdLauncher(
    context: Context,
    private val adMarkup: String,
) {
    var listener: AdListener2? = null;

    private val handler = Handler(Looper.getMainLooper())

    fun show(activity: Activity) {
        // The launch runs later on the main thread, not before show returns, whatever thread calls
        // show.
        handler.post {
            launchActivity(activity, this)
        }
    }

    private fun launchActivity(activity: Activity, launcher: FullScreenAdLauncher) {
        val intent = Intent(activity, ShowFullScreenStatic::class.java)
        intent.putExtra("ad_markup", launcher.adMarkup)
        intent.putExtra(
            "ORIENTATION",
            activity.baseContext.resources.configuration.orientation
        )

        // The forwarder goes into a static field before startActivity, so a later launch replaces
        // the forwarder of an earlier one.
        ShowFullScreenStatic.listener = ShowListenerForwarder(launcher)
        activity.startActivity(intent)
    }
}
