/*
 * Drives the full-screen ad once its WebView page has loaded, and sends clicks out of it. When the
 * page finishes, the client sets the activity's pageFinished flag, which keeps the activity's
 * render timeout from failing the ad. It then opens an OMID session if the SDK is active, tells
 * the listener the ad was displayed, starts a viewability monitor and fires MRAID ready and
 * state-change events. It writes adSession and adEvents back into the ShowFullScreenStatic it was
 * built with, and that activity finishes the session in onDestroy. Any failure in this sequence,
 * or a crashed renderer, reports error 900 and closes the activity.
 */
package tech.jalvalor.cracklertbsdk

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import tech.jalvalor.cracklertbsdk.viewability.ViewabilityListener
import tech.jalvalor.cracklertbsdk.viewability.WebViewViewabilityMonitor

class FullScreenWebViewClient(private val activity: ShowFullScreenStatic) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        try {
            // Set first, so the three-second render check sees a finished page even if a later
            // step throws; such failures are reported by the catch below instead.
            activity.pageFinished.set(true)
            if (Omid.isActive()) {
                val customOmidPartner = Partner.createPartner("crackletech", "1.5.2")
                customOmidPartner?.let { partner ->
                    val adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(
                        CreativeType.HTML_DISPLAY,
                        ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NONE, false
                    )
                    val adSessionContext = AdSessionContext.createHtmlAdSessionContext(
                        partner,
                        activity.webView,
                        "",
                        null
                    )
                    if (activity.adSession != null)
                        activity.adSession = null
                    // The session is registered on the same WebView and started before AdEvents is
                    // built from it; loaded and impressionOccurred then fire together, right at
                    // page finish.
                    activity.adSession = AdSession.createAdSession(adSessionConfig, adSessionContext)
                    activity.adSession?.registerAdView(activity.webView)
                    activity.adSession?.start()

                    activity.adEvents = AdEvents.createAdEvents(activity.adSession)
                    activity.adEvents?.loaded()
                    activity.adEvents?.impressionOccurred()
                }
            }
            ShowFullScreenStatic.listener?.onAdDisplayed()
            // Each page finish starts a new monitor with a 1000 ms argument, and its callback
            // forwards to onAdViewabilityGenerated; webView!! throws if the activity has no
            // WebView, which lands in the catch.
            val monitor = WebViewViewabilityMonitor(activity.webView!!, ViewabilityListener { ShowFullScreenStatic.listener?.onAdViewabilityGenerated() }, 1000L)
            monitor.start()
            activity.mraidController?.handleCommand("fireMraidReadyEvent")
            // adState is always LOADING, so the page receives newAdState=LOADING.
            activity.mraidController?.handleCommand(
                "fireMraidStateChangeEvent?newAdState=${activity.adState}"
            )
        } catch (t: Throwable) {
            ShowFullScreenStatic.listener?.onAdFailedToLoad(900, t.message + "\n" + t.stackTrace.joinToString("\n"))
            activity.finish()
        } finally {
            super.onPageFinished(view, url)
        }

    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        view?.destroy()
        // Before the page finished, the render timeout reports the failure.
        if (activity.pageFinished.get()) ShowFullScreenStatic.listener?.onAdFailedToLoad(900, "Render process gone")
        activity.finish()
        // Returning true tells the WebView the crash was handled, so the app process is not killed
        // along with the renderer.
        return true
    }

    /**
     * Each URL the page tries to open is handed to an external app through ACTION_VIEW. Returning
     * true keeps the WebView from navigating itself, whether or not an app was found.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (Uri.parse(url) != null) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(url)
                })
                activity.mraidController?.handleCommand("open")
                ShowFullScreenStatic.listener?.onAdClicked()
            } catch (e: ActivityNotFoundException) {
                // No installed app can handle this link; stay on the ad.
            }
        }
        super.shouldOverrideUrlLoading(view, url)
        return true
    }
}
