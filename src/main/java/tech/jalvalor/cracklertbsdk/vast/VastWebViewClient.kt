/*
 * Handles page loads, link taps and load errors in the WebView of a full-screen VAST video. Before
 * the video ends, a finished page starts the JavaScript countdown and the ad session. After the
 * end, a finished page counts as the end card and fires creativeView trackers plus MRAID ready and
 * state events. After the end, link taps open outside the WebView, and once the end card is shown
 * they also count as clicks. Network failures report a load error and finish the video.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.content.Intent
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import tech.jalvalor.cracklertbsdk.core.domain.banner.BannerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class VastWebViewClient(
    private val activity: ShowFullScreenVideo,
    private val expectedUrl: String
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        try {
            // isEnded decides which page this load is; endCardShown is set first so that later
            // taps count as clicks.
            if (activity.isEnded.get()) {
                activity.endCardShown.set(true)

                // Linear and first-companion trackers are each filtered to the creativeView key
                // and flattened into one URL list.
                activity.vastAd?.linear?.trackingEvents?.let { events ->
                    TrackingUrls.fireUrls(events.filter { it.key == "creativeView" }.flatMapTo(ArrayList()) { it.value })
                }

                activity.eventLog.add(System.currentTimeMillis() to "creativeView")
                activity.companionAds?.getOrNull(0)?.trackingEvents?.let { events ->
                    TrackingUrls.fireUrls(events.filter { it.key == "creativeView" }.flatMapTo(ArrayList()) { it.value })
                }

                // The state is set before the MRAID events, so the state change event carries
                // DEFAULT.
                activity.state = BannerState.DEFAULT

                activity.mraidBridge?.handleCommand("fireMraidReadyEvent")
                activity.mraidBridge?.handleCommand("fireMraidStateChangeEvent?newAdState=${activity.state}")
            } else {
                // Falls back to 5.0 when the ad has no skip offset; for example, a skipOffset of
                // 10.0 runs beginVideo(10.0, true).
                val beginVideoOffset = activity.vastAd?.linear?.skipOffset ?: 5.0

                activity.webView?.evaluateJavascript("beginVideo($beginVideoOffset, true)",
                    null)
                // Only the expected URL unpauses the countdown; other pages still get beginVideo.
                if (url == expectedUrl) {
                    activity.webView?.evaluateJavascript("countdownPaused = false;", null)
                }

                CoroutineScope(Dispatchers.Main).launch {
                    StartAdSessionLambda(activity, beginVideoOffset).invoke()
                }
            }
        } catch (t: Throwable) {
            // A failure after the end is not reported as a load failure, but the video is finished
            // either way. super still runs in finally, and the return keeps it from running twice.
            try {
                if (activity.isEnded.get().not()) {
                    val stackTrace = t.stackTrace.joinToString("\n")
                    ShowFullScreenVideo.vastAdListener?.onAdFailedToLoad(900, "${t.message}\n$stackTrace")
                }
                activity.finish()
            } finally {
                super.onPageFinished(view, url)
            }
            return
        }
        super.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
    }

    /**
     * Returning true tells WebView the lost renderer was handled, so the app process is not
     * killed.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        view?.destroy()
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // After the end, every navigation goes to an ACTION_VIEW intent and is kept out of this
        // WebView by returning true.
        if (activity.isEnded.get()) {
            Uri.parse(url)?.let {
                activity.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
                activity.mraidBridge?.handleCommand("open")
            }
            // Taps count as clicks only once the end card page has finished loading.
            if (activity.endCardShown.get()) {
                activity.companionAds?.getOrNull(0)?.let {
                    TrackingUrls.fireUrlList(it.clickTrackingUrls)
                }

                activity.eventLog.add(System.currentTimeMillis() to "clickEndCard")
                ShowFullScreenVideo.vastAdListener?.onAdClicked()

                CoroutineScope(Dispatchers.Main).launch {
                    ClickEventLambda(activity).invoke()
                }
            }
            return true
        } else {
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        try {
            // Only host lookup, connect and timeout errors end the ad; other errors go to the
            // default handler.
            if (error != null && (error.errorCode == ERROR_HOST_LOOKUP || error.errorCode == ERROR_CONNECT || error.errorCode == ERROR_TIMEOUT)) {
                // errorReported suppresses a repeat report, but finish runs regardless.
                if (activity.errorReported.get().not()) {
                    activity.vastAd?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 900) }
                    ShowFullScreenVideo.vastAdListener?.onAdFailedToLoad(error.errorCode, "Network Error")
                }
                activity.finish()
                return
            }
            super.onReceivedError(view, request, error)
        } catch (t: Throwable) {
        }
    }

}
