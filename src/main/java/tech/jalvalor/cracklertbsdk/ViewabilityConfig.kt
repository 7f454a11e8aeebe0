/*
 * Bundles a WebView and its event-tracker map with a main-thread Handler, a 200 ms delay, three
 * ViewabilityThreshold entries and a TrackerHelper built from this object.
 */
package tech.jalvalor.cracklertbsdk

import android.os.Handler
import android.os.Looper
import android.webkit.WebView

class ViewabilityConfig(
    val webView: WebView,
    val eventTrackers: Map<*, *>
) {
    val firedEvents = LinkedHashSet<Any>()
    val handler: Handler = Handler(Looper.getMainLooper())
    val delayMillis = 200L
    val thresholds = listOf(
        ViewabilityThreshold(2, 50, 1000L),
        ViewabilityThreshold(3, 100, 1000L),
        ViewabilityThreshold(4, 50, 2000L)
    )
    val trackerHelper = TrackerHelper(this)

}
