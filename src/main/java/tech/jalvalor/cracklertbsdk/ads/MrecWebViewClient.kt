/*
 * Handles page loads and link taps in the MREC video's WebView, branching on the video's
 * isFinished flag. Before the video finishes, a loaded page marks the video prepared and starts
 * viewability tracking and an OMID session. After it finishes, a loaded page fires creativeView
 * trackers, queues the event and tells the MRAID bridge the ad is ready in the DEFAULT state. Link
 * taps are intercepted only after the video finishes; the URL is then opened through the video,
 * and click tracking follows once MRAID is ready.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import com.iab.omid.library.crackletech.adsession.media.InteractionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.ViewabilityConfig
import tech.jalvalor.cracklertbsdk.core.domain.banner.BannerState
import tech.jalvalor.cracklertbsdk.viewability.WebViewViewabilityMonitor
import tech.jalvalor.cracklertbsdk.vast.TrackingUrls

internal class MrecWebViewClient(private val video: CrackleRtbMrecVideo) : WebViewClient() {
    override fun onPageFinished(
        view: WebView?,
        url: String?,
    ) {
        try {
            if (!video.isFinished.get()) {
                video.isPrepared.set(true)

                // viewabilityConfig stays null when the video has no eventTrackers, and then no
                // tracker helper is posted.
                video.viewabilityConfig =
                    video.eventTrackers?.let { ViewabilityConfig(view as WebView, it) }
                video.viewabilityConfig?.let { task -> task.handler.post(task.trackerHelper) }

                // The monitor watches video.webView rather than the view passed to this callback,
                // with 2000L as its last argument.
                val view = video.webView as WebView
                val listener =
                    MrecVideoViewabilityListener(
                        video = video,
                    )
                WebViewViewabilityMonitor(
                    view,
                    listener,
                    2000L,
                ).start()

                // The OMID session starts in a new main-thread scope, so onPageFinished returns
                // before it runs.
                CoroutineScope(Dispatchers.Main).launch {
                    OmidSessionStarter(video = video).start()
                }
            } else {
                video.isMraidReady.set(true)

                val vast = video.vastAd

                // Fire only the "creativeView" tracking URLs
                vast?.linear?.trackingEvents?.let { events ->
                    val creativeView = events.filterKeys { it == "creativeView" }
                    // Each URL list under the creativeView key is flattened into one list; a
                    // missing key gives an empty list.
                    val trackingUrls = creativeView.entries.flatMap { entry -> entry.value }
                    TrackingUrls.fireUrlList(trackingUrls)
                }

                // Only the first entry of sortedCompanionAds has its trackers fired; a null or
                // empty list skips this step.
                video.sortedCompanionAds?.getOrNull(0)?.trackingEvents?.let { events ->
                    val creativeView = events.filterKeys { it == "creativeView" }
                    val trackingUrls = creativeView.entries.flatMap { entry -> entry.value }
                    TrackingUrls.fireUrlList(trackingUrls)
                }

                // The event is also queued in pendingEvents, paired with the current time in
                // milliseconds.
                video.pendingEvents.add(Pair(System.currentTimeMillis(), "creativeView"))

                video.bannerAdState = BannerState.DEFAULT
                // The ready event goes out before the state-change event, which carries the
                // DEFAULT state set just above.
                video.mraidBridge?.handleCommand("fireMraidReadyEvent")
                video.mraidBridge?.handleCommand("fireMraidStateChangeEvent?newAdState=" + video.bannerAdState)
            }
        } catch (e: Throwable) {
            if (!video.isFinished.get()) {
                // Errors are reported only while the video is unfinished. The text is the
                // exception message, which reads "null" if absent, followed by the full stack
                // trace.
                val filteredStackTrace = e.stackTrace.joinToString("\n")
                video.listener?.onAdFailedToDisplay(e.message + "\n" + filteredStackTrace)
            }
        } finally {
            // Because this call sits in finally, the base handler runs whether the branch above
            // succeeds or throws.
            super.onPageFinished(view, url)
        }
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?,
    ): Boolean {
        // Returning true tells the system the lost render process is handled, so the app is not
        // ended along with it.
        view?.destroy()
        return true
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?,
    ): Boolean {
        if (url.isNullOrEmpty() || url == "") {
            return super.shouldOverrideUrlLoading(view, url)
        }

        // Returning true keeps the WebView from loading the URL itself; before the video finishes,
        // every URL loads normally.
        return if (video.isFinished.get()) {
            video.openUrl(url)
            video.mraidBridge?.handleCommand("open")

            // Companion click trackers, the clickEndCard event and the OMID click are recorded
            // only after a page load in the finished state has set isMraidReady.
            if (video.isMraidReady.get()) {
                video.sortedCompanionAds?.getOrNull(0)?.let { tracker ->
                    TrackingUrls.fireUrlList(tracker.clickTrackingUrls)
                }
                video.pendingEvents.add(Pair(System.currentTimeMillis(), "clickEndCard"))
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        // Any failure while reporting the click to OMID is ignored.
                        video.mediaEvents?.adUserInteraction(
                            InteractionType.CLICK,
                        )
                    } catch (_: Throwable) {
                    }
                }
            }
            true
        } else {
            super.shouldOverrideUrlLoading(view, url)
        }
    }
}
