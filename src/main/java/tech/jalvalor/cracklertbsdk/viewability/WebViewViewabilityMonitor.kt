package tech.jalvalor.cracklertbsdk.viewability

import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView

/**
 * Runs viewability checks for a WebView on the main thread and reports them to the listener.
 */
internal class WebViewViewabilityMonitor(
    @JvmField val webView: WebView,
    @JvmField val listener: ViewabilityListener,
    @JvmField val requiredVisibleMillis: Long,
) {
    @JvmField val checkTask: VisibilityPollTask = VisibilityPollTask(this)
    @JvmField var handler: Handler? = null
    @JvmField var posted = false
    @JvmField var reported = false
    @JvmField var visibleSince = -1L

    init {
        // The check task stops polling once the view is off the window; a started monitor that
        // has not reported yet polls again when the view is attached.
        webView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (handler != null && !reported) start()
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
    }

    fun start() {
        try {
            // The posted flag makes repeated start() calls post the check task only once.
            if (!posted) {
                // The handler is bound to the main looper, so the checks run on the main thread
                // whichever thread calls start().
                handler = Handler(Looper.getMainLooper())
                posted = true
                handler?.post(checkTask)
            }
        } catch (_: Throwable) {
        }
    }

}
