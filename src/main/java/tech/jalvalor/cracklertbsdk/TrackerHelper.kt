package tech.jalvalor.cracklertbsdk

import android.graphics.Rect
import android.os.SystemClock
import tech.jalvalor.cracklertbsdk.trackers.TrackingPixelInjector

/**
 * Polls the web view of a [ViewabilityConfig] every delayMillis and fires each threshold's event
 * trackers once, when the view has stayed visible enough for long enough.
 */
class TrackerHelper(private val config: ViewabilityConfig) : Runnable {
    private val visibleSince = HashMap<Int, Long>()

    override fun run() {
        val webView = config.webView
        val rect = Rect()
        val area = webView.width * webView.height
        val visiblePercent =
            if (area > 0 && webView.isShown && webView.getGlobalVisibleRect(rect)) rect.width() * rect.height() * 100 / area
            else 0
        val now = SystemClock.uptimeMillis()
        for (threshold in config.thresholds) {
            if (threshold.event in config.firedEvents) continue
            if (visiblePercent >= threshold.percent) {
                val since = visibleSince.getOrPut(threshold.event) { now }
                if (now - since >= threshold.durationMillis) {
                    config.firedEvents.add(threshold.event)
                    @Suppress("UNCHECKED_CAST")
                    TrackingPixelInjector.fireTrackingUrls(
                        webView, threshold.event, config.eventTrackers as Map<Int, Map<Int, List<String>>>
                    )
                }
            } else {
                visibleSince.remove(threshold.event)
            }
        }
        if (config.firedEvents.size < config.thresholds.size) {
            config.handler.postDelayed(this, config.delayMillis)
        }
    }
}
