/*
 * Responds when the banner page finishes loading and when a link is loaded. After the page loads,
 * it starts an OM SDK HTML display session on the banner if OMID is active. It then starts a
 * WebViewViewabilityMonitor, builds a ViewabilityConfig from the banner's event trackers and posts
 * its tracker task. Finally it marks the banner DEFAULT, sends the MRAID ready and state-change
 * events and informs the listener. Every link load is taken over: the listener hears a click, and
 * if URL opening is enabled the URL opens outside the WebView.
 */
package tech.jalvalor.cracklertbsdk.core.domain.banner.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import tech.jalvalor.cracklertbsdk.ViewabilityConfig
import tech.jalvalor.cracklertbsdk.core.domain.banner.BannerState
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager
import tech.jalvalor.cracklertbsdk.viewability.WebViewViewabilityMonitor

internal class BannerWebViewClient(
    private val bannerView: BannerWebView,
    private val context: Context
) : android.webkit.WebViewClient() {

    override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
        super.onPageFinished(view, url)
        try {
            if (com.iab.omid.library.crackletech.Omid.isActive()) {
                val partner =
                    com.iab.omid.library.crackletech.adsession.Partner.createPartner(
                        "examplepartner", "1.5.2"
                    )
                // createPartner may return null. In that case no session is created, but the rest
                // of onPageFinished still runs.
                if (partner != null) {
                    val adSessionConfiguration =
                        com.iab.omid.library.crackletech.adsession.AdSessionConfiguration.createAdSessionConfiguration(
                            com.iab.omid.library.crackletech.adsession.CreativeType.HTML_DISPLAY,
                            com.iab.omid.library.crackletech.adsession.ImpressionType.BEGIN_TO_RENDER,
                            com.iab.omid.library.crackletech.adsession.Owner.NATIVE,
                            com.iab.omid.library.crackletech.adsession.Owner.NONE,
                            false
                        )

                    val annotatedHtml = ""
                    val adSessionContext =
                        com.iab.omid.library.crackletech.adsession.AdSessionContext.createHtmlAdSessionContext(
                            partner,
                            bannerView,
                            annotatedHtml,
                            null
                        )

                    // Each page finish replaces the session, and the previous reference is cleared
                    // first.
                    bannerView.adSession?.let {
                        bannerView.adSession = null
                    }

                    bannerView.adSession =
                        com.iab.omid.library.crackletech.adsession.AdSession.createAdSession(
                            adSessionConfiguration, adSessionContext
                        )

                    bannerView.adSession?.registerAdView(bannerView)
                    bannerView.adSession?.start()

                    bannerView.adEvents =
                        com.iab.omid.library.crackletech.adsession.AdEvents.createAdEvents(bannerView.adSession)
                    bannerView.adEvents?.loaded()
                    // The impression is reported as soon as the page finishes, which matches the
                    // BEGIN_TO_RENDER impression type set above.
                    bannerView.adEvents?.impressionOccurred()
                }
            }

            val viewabilityListener = WebViewViewabilityListener(bannerView)
            WebViewViewabilityMonitor(bannerView, viewabilityListener, 1000L).start()

            // Stays null when the banner has no event trackers, so the post on the next line is
            // skipped.
            bannerView.viewabilityTracker =
                bannerView.eventTrackers?.let { ViewabilityConfig(view!!, it) }

            bannerView.viewabilityTracker?.handler?.post(bannerView.viewabilityTracker!!.trackerHelper)

        } catch (e: Throwable) {
            BidManager.logError(
                bannerView.adStarted.get().toString(), e.toString(), "OMID_BANNER_EXCEPTION"
            )
        }

        // This runs outside the try block, so the MRAID events and onAdDisplayed still happen if
        // OM or tracker setup failed.
        bannerView.bannerAdState = BannerState.DEFAULT
        bannerView.mraidBridge.handleCommand(command = "fireMraidReadyEvent")
        // The state's toString becomes newAdState, and the bridge quotes it for JavaScript.
        bannerView.mraidBridge.handleCommand(command = "fireMraidStateChangeEvent?newAdState=${bannerView.bannerAdState}")
        bannerView.listener?.onAdDisplayed()
    }

    @SuppressLint("UseKtx")
    override fun shouldOverrideUrlLoading(view: android.webkit.WebView, url: String): Boolean {
        // Every URL load counts as a click, even when URL opening is disabled.
        bannerView.listener?.onAdClicked()
        try {
            if (bannerView.openUrlsEnabled.get()) {
                Uri.parse(url)?.let { uri ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    // This bare command has no url parameter, so the bridge sends no script for
                    // it.
                    bannerView.mraidBridge.handleCommand(command = "open")
                }
            }
        } catch (e: Throwable) {
            BidManager.logError(
                bannerView.adStarted.get().toString(), e.toString(), "CLICK_BANNER_EXCEPTION"
            )
        }
        // Returning true stops the WebView from navigating away from the ad page.
        return true
    }
}
