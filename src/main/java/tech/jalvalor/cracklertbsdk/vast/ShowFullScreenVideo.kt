/*
 * Shows a VAST video ad full screen inside a WebView and reports its progress. onCreate reads the
 * parcelled VastAd, picks one media file and starts InitOmidSessionJob, which calls back
 * onAdDataReady to fill an HTML player template from assets and load it. The page then calls the
 * @JavascriptInterface methods registered as "android", and most of them fire VAST tracking URLs,
 * append to eventLog and forward to the OM SDK ad or media events. Skip leads to setupCloseButton,
 * which either finishes at once or shows the close button and loads the end card. The
 * AtomicBoolean flags are shared by these callbacks and the lifecycle methods and decide what may
 * still fire.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.iab.omid.library.crackletech.ScriptInjector
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.media.InteractionType
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import tech.jalvalor.cracklertbsdk.R
import tech.jalvalor.cracklertbsdk.core.domain.banner.BannerState
import tech.jalvalor.cracklertbsdk.core.domain.banner.mraid.MraidBridge
import tech.jalvalor.cracklertbsdk.core.domain.extension.isNetworkConnected
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each instance reads its own VastAd from the intent, but the listener and cached data in the
 * companion object are shared with every other instance.
 */
class ShowFullScreenVideo : AppCompatActivity() {

    var state: BannerState = BannerState.LOADING
    /**
     * True from onPause or openUrl until onResume. onWindowFocusChanged reads it so that losing
     * focus while already leaving does not pause twice, and regaining focus after leaving resumes.
     */
    val isLeavingApp = AtomicBoolean(false)
    var webView: WebView? = null

    /**
     * Set only by trackStart. Until then slowActivityRender fails the ad after 3 seconds, and
     * clicks on the video or privacy icon are ignored.
     */
    val isStarted = AtomicBoolean(false)
    /**
     * Set by trackCompleteVideo. Afterwards pause, resume, mute, unmute and skip no longer fire
     * tracking or OM events.
     */
    val isCompleted = AtomicBoolean(false)
    val isClosed = AtomicBoolean(false)
    val isSkipped = AtomicBoolean(false)
    /**
     * Network state sampled once in onAdDataReady. It decides whether the video can be streamed
     * and whether the event log is emptied on close.
     */
    val isNetworkConnectedFlag = AtomicBoolean(false)
    /** The video has ended and the page now loading is the end card (VastWebViewClient, EndCardLoader). */
    val isEnded = AtomicBoolean(false)
    val endCardShown = AtomicBoolean(false)
    val iconLoaded = AtomicBoolean(false)
    val errorReported = AtomicBoolean(false)

    var vastAd: VastAd? = null
    var companionAds: List<CompanionAd>? = null
    var icons: List<Icon>? = null
    var adSessionConfiguration: AdSessionConfiguration? = null
    var adSessionContext: AdSessionContext? = null
    var partner: Partner? = null
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null
    var mediaEvents: MediaEvents? = null
    /**
     * Records each tracked event as a pair of epoch milliseconds and event name. The list is
     * handed to vastAdListener on close, or replaced by an empty list first when the network flag
     * is set.
     */
    var eventLog: MutableList<Pair<Long, String>> = mutableListOf()
    internal var mraidBridge: MraidBridge? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            // If the page has not called trackStart within 3000 ms of creation, slowActivityRender
            // reports code 901 and finishes. The timer is posted before any loading, so it also
            // covers a stalled OM session or page load.
            Handler(Looper.getMainLooper()).postDelayed({ slowActivityRender() }, 3000)
            try {
                // The extras must carry VastAd's class loader before the Parcelable can be
                // unmarshalled. Any failure here ends the activity with code 900 before a layout
                // exists, and no error URLs are fired.
                intent.extras?.classLoader = VastAd::class.java.classLoader
                vastAd =
                    if (Build.VERSION.SDK_INT >= 33) {
                        intent.getParcelableExtra("vast_data", VastAd::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra("vast_data")
                    }
            } catch (e: Throwable) {
                val stackTrace = e.stackTrace.joinToString("\n")
                vastAdListener?.onAdFailedToLoad(900, e.message + "\n" + stackTrace)
                finish()
                return
            }
            // ORIENTATION 2 gives sensor landscape; 1, 0 or any other value gives portrait.
            // onAdDataReady later picks the stylesheet from this value.
            requestedOrientation =
                when (intent.getIntExtra("ORIENTATION", 0)) {
                    1 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                    2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

                    else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }

            setContentView(R.layout.a)
            // Also called after every focus change, because a swipe shows the bars transiently.
            hideSystemUi()
            webView = findViewById(R.id.b)

            val mediaFileList = vastAd?.linear?.mediaFiles
            // Maps each supported MIME type to its index in supportedVideoTypes, so a lower index
            // means a preferred type. Example: if video/mp4 is index 0 and video/webm is index 1,
            // an mp4 at 4000 beats a webm at 500. Between two mp4 files the lower bitrate wins,
            // since the second key sorts ascending. Unsupported types sort last but are still
            // chosen when nothing else is listed.
            val mimeTypePriority =
                VastMimeTypes.supportedVideoTypes.withIndex().associate { (index, mimeType) ->
                    mimeType to index
                }
            // Prefer the best supported video type, then order by bitrate
            val bestMediaFile =
                mediaFileList?.sortedWith(
                    compareBy({ mimeTypePriority[it.type] ?: Int.MAX_VALUE }, { it.bitrate })
                )?.firstOrNull()
            val mediaUrl = bestMediaFile?.url.toString()
            // When no media file is found the type is empty, and onAdDataReady's template choice
            // rejects that with code 200.
            val mediaType = bestMediaFile?.type ?: ""

            CoroutineScope(Dispatchers.Main).launch {
                // The OM SDK session is configured first; the job then sets the page up (onAdDataReady).
                InitOmidSessionJob(this@ShowFullScreenVideo, mediaUrl, mediaType).run()
            }
        } catch (e: Throwable) {
            // Failures in the rest of setup fire the VAST error URLs with 900 as well as notifying
            // the listener, unlike the parcel failure above.
            vastAd?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 900) }
            val stackTrace = e.stackTrace.joinToString("\n")
            vastAdListener?.onAdFailedToLoad(900, e.message + "\n" + stackTrace)
            finish()
        }
    }

    /**
     * Configures the WebView, builds the page from an asset template by replacing placeholders,
     * then loads it. Every failure after the settings step reports to vastAdListener and finishes.
     */
    fun onAdDataReady(videoUrl: String, mimeType: String) {
        try {
            val settings = webView?.settings
            webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // Exposes this activity's @JavascriptInterface methods to the page as window.android.
            // The page invokes them on a WebView background thread, not the main thread, so
            // listener and OM SDK calls are moved to runOnUiThread or a Main coroutine.
            webView?.addJavascriptInterface(this, "android")
            settings?.cacheMode = WebSettings.LOAD_DEFAULT
            settings?.javaScriptEnabled = true
            // Lets the player start playback without a tap.
            settings?.mediaPlaybackRequiresUserGesture = false
            settings?.setSupportZoom(false)
            settings?.builtInZoomControls = false
            settings?.displayZoomControls = false
            settings?.domStorageEnabled = true
            settings?.loadsImagesAutomatically = true
            settings?.setSupportMultipleWindows(false)
            settings?.loadWithOverviewMode = true
            settings?.useWideViewPort = true
            settings?.javaScriptCanOpenWindowsAutomatically = true
            settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            settings?.allowFileAccess = true
            settings?.allowContentAccess = true
            webView?.webChromeClient = VastWebChromeClient()
            webView?.webViewClient = VastWebViewClient(this, videoUrl)
        } catch (_: Throwable) {
            // A failure while configuring the WebView returns without reporting. The watchdog from
            // onCreate then ends the activity, because trackStart never arrives.
            return
        }
        try {
            // Pick the player template that can play the media type
            val stream =
                when (mimeType) {
                    "video/mp4", "video/3gpp", "video/webm", "video/x-quicktime" -> assets.open("video_ad.html")

                    "application/x-mpegURL", "application/x-mpegurl" -> assets.open("video_ad_hls.html")

                    "application/dash+xml" -> assets.open("video_ad_dash.html")

                    else -> {
                        // Any unlisted MIME type fires the error URLs with code 200 and ends the
                        // ad before a page loads. This includes the empty type left when no media
                        // file was found.
                        vastAd?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 200) }
                        vastAdListener?.onAdFailedToLoad(200, "Invalid Ad Format Error")
                        finish()
                        return
                    }
                }

            // Companions and icons are reordered by their index in supportedImageTypes, so element
            // 0 is the preferred image type. The tracking calls in the privacy and end-card
            // handlers read element 0 of these sorted lists.
            val imageTypePriority =
                VastMimeTypes.supportedImageTypes.withIndex().associate { (index, type) ->
                    type to index
                }
            companionAds =
                vastAd?.companionAds
                    ?.sortedWith(compareBy { imageTypePriority[it.mimeType] ?: Int.MAX_VALUE })
                    ?.toMutableList()
            icons =
                vastAd?.icons
                    ?.sortedWith(compareBy { imageTypePriority[it.mimeType] ?: Int.MAX_VALUE })
                    ?.toMutableList()
            // The value is stored here and reused later without checking the network again.
            isNetworkConnectedFlag.set(isNetworkConnected())

            val template = stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            // Portrait loads style.css; sensor landscape loads style_rewd.css.
            val styledHtml =
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    template.replace("CSS_FILE", "style.css")
                } else {
                    template.replace("CSS_FILE", "style_rewd.css")
                }
            val typedHtml = styledHtml.replace("VIDEO_TYPE", mimeType)
            // Example: with cached icon data and no icon MIME type, the placeholder becomes
            // data:image/png;base64 followed by the data. Without cached data, the first icon's
            // URL is inserted percent-encoded, or an empty string when there is no icon.
            val privacyHtml =
                if (privacyImageData != "") {
                    // Cached privacy icon is inlined as a data URI
                    val imageType = encodeForTemplate(icons?.getOrNull(0)?.mimeType ?: "image/png")
                    typedHtml.replace("PRIVACY_IMG", "data:$imageType;base64,$privacyImageData")
                } else {
                    typedHtml.replace("PRIVACY_IMG", encodeForTemplate(icons?.getOrNull(0)?.staticResourceUrl ?: ""))
                }

            val omSdkScript = assets.open("omsdk-v1_5_2.js").bufferedReader(Charsets.UTF_8).use { it.readText() }
            // The OM SDK script is injected before the video data URI is substituted, so the
            // injector never processes the inlined video.
            val htmlWithOmSdk = ScriptInjector.injectScriptContentIntoHtml(omSdkScript, privacyHtml)

            // A cached video is inlined as a data URI, otherwise it is streamed when online
            val finalHtml =
                if (cachedVideoData != "") {
                    htmlWithOmSdk.replace("URL_PLACEHOLDER", "data:$mimeType;base64,$cachedVideoData")
                } else if (isNetworkConnectedFlag.get()) {
                    htmlWithOmSdk.replace("URL_PLACEHOLDER", encodeForTemplate(videoUrl))
                } else {
                    // Offline with no cached video there is nothing to play, so the ad fails with
                    // code 900 without firing error URLs.
                    vastAdListener?.onAdFailedToLoad(900, "NETWORK ISSUE FAILED TO CACHE Video Ad ")
                    finish()
                    return
                }

            // The asset base URL lets the template's relative paths, such as the stylesheet chosen
            // above, resolve from the app's assets.
            webView?.loadDataWithBaseURL("file:///android_asset/", finalHtml, "text/html", "UTF-8", null)
        } catch (e: Throwable) {
            // Reporting is guarded on its own so that a failure while reporting cannot escape this
            // method.
            try {
                vastAd?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 900) }
                val stackTrace = e.stackTrace.joinToString("\n")
                vastAdListener?.onAdFailedToLoad(900, e.message + "\n" + stackTrace)
                finish()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Percent-encodes characters that are significant inside quoted HTML or script text: quotes,
     * angle brackets, backslash, backtick, whitespace and control characters. Example: a"b c
     * becomes a%22b%20c. Every other character, including % itself, passes unchanged.
     */
    private fun encodeForTemplate(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            if (c == '"' || c == '\'' || c == '<' || c == '>' || c == '\\' || c == '`' ||
                c.isWhitespace() || c.code < 0x20 || c.code == 0x7F
            ) {
                sb.append("%").append(String.format("%02X", c.code))
            } else {
                sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Run by the 3-second timer from onCreate; does nothing once trackStart has set isStarted.
     */
    private fun slowActivityRender() {
        if (!isStarted.get()) {
            vastAdListener?.onAdFailedToLoad(901, "SLOW_ACTIVITY_RENDER_ERR")
            finish()
        }
    }

    /**
     * The OM session finish is posted to the main thread and runs after this method returns. The
     * WebView is detached from its parent before it is stopped and destroyed.
     */
    override fun onDestroy() {
        CoroutineScope(Dispatchers.Main).launch {
            adSession?.finish()
        }
        try {
            (webView?.parent as? ViewGroup)?.removeView(webView)
            webView?.stopLoading()
            webView?.onPause()
            webView?.clearHistory()
            webView?.clearCache(true)
            webView?.removeAllViews()
            webView?.destroy()
            super.onDestroy()
        } catch (_: Throwable) {
        }
    }

    /**
     * Does not call super, so a back press handled here does not finish the activity.
     */
    override fun onBackPressed() {
        // DO NOTHING
    }

    /**
     * Before completion, pausing fires the pause tracking URLs, logs the event, tells OM SDK and
     * freezes the page's countdown through its countdownPaused variable. onWindowFocusChanged also
     * calls this method directly.
     */
    override fun onPause() {
        try {
            isLeavingApp.set(true)
            if (!isCompleted.get()) {
                fireTrackingEvent("pause")
                eventLog.add(Pair(System.currentTimeMillis(), "pause"))
                CoroutineScope(Dispatchers.Main).launch {
                    mediaEvents?.pause()
                }
                webView?.evaluateJavascript("countdownPaused = true;", null)
            }
            super.onPause()
            webView?.onPause()
        } catch (_: Throwable) {
        }
    }

    /**
     * Mirrors onPause: clears isLeavingApp and, before completion, fires resume tracking and
     * restarts the page's countdown.
     */
    override fun onResume() {
        try {
            isLeavingApp.set(false)
            if (!isCompleted.get()) {
                fireTrackingEvent("resume")
                eventLog.add(Pair(System.currentTimeMillis(), "resume"))
                CoroutineScope(Dispatchers.Main).launch {
                    mediaEvents?.resume()
                }
                webView?.evaluateJavascript("countdownPaused = false;", null)
            }
            webView?.onResume()
            super.onResume()
        } catch (_: Throwable) {
        }
    }

    /**
     * Example: a notification shade takes focus while the activity stays resumed. isLeavingApp is
     * false, so onPause runs and sets it; when focus returns, onResume runs and clears it. If the
     * system has already called onPause, the flag is set and the focus loss adds nothing.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) {
            if (!isLeavingApp.get()) {
                onPause()
            }
        } else {
            if (isLeavingApp.get()) {
                onResume()
            }
        }
        hideSystemUi()
    }

    /**
     * On API 30 and above, WindowInsetsController hides the status and navigation bars and shows
     * them only transiently on swipe. Older versions use the deprecated immersive-sticky flags for
     * the same effect.
     */
    fun hideSystemUi() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.let {
                    it.hide(WindowInsets.Type.systemBars())
                    it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        )
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Forwards the impression to the listener on the UI thread, fires the VAST impression URLs,
     * logs it and reports it to OM SDK.
     */
    @JavascriptInterface
    fun trackImpression() {
        try {
            runOnUiThread { vastAdListener?.onAdImpression() }
            vastAd?.let { TrackingUrls.fireImpressions(it.impressions) }
            eventLog.add(Pair(System.currentTimeMillis(), "impressions"))
            CoroutineScope(Dispatchers.Main).launch {
                adEvents?.impressionOccurred()
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Marks playback as started, which disarms the watchdog and enables video and privacy-icon
     * clicks. The page's duration is passed to OM SDK with full player volume 1.0.
     */
    @JavascriptInterface
    fun trackStart(duration: Double) {
        try {
            runOnUiThread { vastAdListener?.onAdDisplayed() }
            isStarted.set(true)
            eventLog.add(Pair(System.currentTimeMillis(), "start"))
            fireTrackingEvent("start")
            CoroutineScope(Dispatchers.Main).launch {
                mediaEvents?.start(duration.toFloat(), 1.0f)
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * The page's event names must match the VAST tracking event keys exactly, because
     * fireTrackingEvent compares keys by equality.
     */
    @JavascriptInterface
    fun trackFirstQuartile() {
        try {
            vastAdListener?.onAdCompleted()
            fireTrackingEvent("firstQuartile")
            eventLog.add(Pair(System.currentTimeMillis(), "firstQuartile"))
            CoroutineScope(Dispatchers.Main).launch {
                mediaEvents?.firstQuartile()
            }
        } catch (_: Throwable) {
        }
    }

    @JavascriptInterface
    fun trackMidPoint() {
        try {
            vastAdListener?.onAdLoaded()
            fireTrackingEvent("midpoint")
            eventLog.add(Pair(System.currentTimeMillis(), "midpoint"))
            CoroutineScope(Dispatchers.Main).launch {
                mediaEvents?.midpoint()
            }
        } catch (_: Throwable) {
        }
    }

    @JavascriptInterface
    fun trackThirdQuartile() {
        try {
            vastAdListener?.onAdSkipped()
            fireTrackingEvent("thirdQuartile")
            eventLog.add(Pair(System.currentTimeMillis(), "thirdQuartile"))
            CoroutineScope(Dispatchers.Main).launch {
                mediaEvents?.thirdQuartile()
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * isCompleted is set first, so pause, resume, mute, unmute and skip tracking stop from here
     * on.
     */
    @JavascriptInterface
    fun trackCompleteVideo() {
        try {
            isCompleted.set(true)
            fireTrackingEvent("complete")
            eventLog.add(Pair(System.currentTimeMillis(), "complete"))
            vastAdListener?.onAdStarted()
            CoroutineScope(Dispatchers.Main).launch {
                mediaEvents?.complete()
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Mute and unmute map to OM volume 0.0 and 1.0, and are ignored once the video has completed.
     */
    @JavascriptInterface
    fun muteAudio() {
        if (!isCompleted.get()) {
            try {
                fireTrackingEvent("mute")
                eventLog.add(Pair(System.currentTimeMillis(), "mute"))
                CoroutineScope(Dispatchers.Main).launch {
                    mediaEvents?.volumeChange(0.0f)
                }
            } catch (_: Throwable) {
            }
        }
    }

    @JavascriptInterface
    fun unMuteAudio() {
        if (!isCompleted.get()) {
            try {
                fireTrackingEvent("unMute")
                eventLog.add(Pair(System.currentTimeMillis(), "unMute"))
                CoroutineScope(Dispatchers.Main).launch {
                    mediaEvents?.volumeChange(1.0f)
                }
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Acts only after playback has started and when the ad has a click-through URL. It fires click
     * tracking, opens the URL externally and reports a CLICK interaction to OM SDK.
     */
    @JavascriptInterface
    fun handleClickVideo() {
        try {
            if (isStarted.get()) {
                val url = vastAd?.clickThroughUrl ?: ""
                if (url != "") {
                    runOnUiThread { vastAdListener?.onAdClicked() }
                    eventLog.add(Pair(System.currentTimeMillis(), "click"))
                    vastAd?.let { TrackingUrls.fireUrlList(it.clickTrackingUrls) }
                    openUrl(url)

                    CoroutineScope(Dispatchers.Main).launch {
                        mediaEvents?.adUserInteraction(InteractionType.CLICK)
                    }
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Calls setupCloseButton, which may finish the activity at once. The skip tracking after that
     * call still runs, because finish only schedules the close.
     */
    @JavascriptInterface
    fun handleClickSkip() {
        try {
            isSkipped.set(true)
            setupCloseButton()
            if (!isCompleted.get()) {
                fireTrackingEvent("skip")
                eventLog.add(Pair(System.currentTimeMillis(), "skip"))
                CoroutineScope(Dispatchers.Main).launch {
                    mediaEvents?.skipped()
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Opens the first icon's click-through URL; ignored before start or when that URL is empty.
     */
    @JavascriptInterface
    fun handleClickPrivacyIcon() {
        try {
            if (isStarted.get()) {
                val privacyIconUrl = vastAd?.icons?.getOrNull(0)?.clickThroughUrl ?: ""
                if (privacyIconUrl != "") {
                    eventLog.add(Pair(System.currentTimeMillis(), "clickIcon"))
                    icons?.getOrNull(0)?.let { TrackingUrls.fireUrlList(it.clickTrackingUrls) }
                    openUrl(privacyIconUrl)
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Works whether or not the video has started. It also sends an open command through the MRAID
     * bridge, which exists only after setupCloseButton has created it.
     */
    @JavascriptInterface
    fun handleClickEndCard() {
        try {
            val clickThroughUrl = vastAd?.companionAds?.getOrNull(0)?.clickThroughUrl ?: ""
            if (clickThroughUrl != "") {
                companionAds?.getOrNull(0)?.let { TrackingUrls.fireUrlList(it.clickTrackingUrls) }
                eventLog.add(Pair(System.currentTimeMillis(), "clickEndCard"))
                runOnUiThread { vastAdListener?.onAdClicked() }
                openUrl(clickThroughUrl)
                mraidBridge?.handleCommand("open")
                CoroutineScope(Dispatchers.Main).launch {
                    mediaEvents?.adUserInteraction(InteractionType.CLICK)
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Close-button handler. It logs and fires closeLinear, then hands the event log to the
     * listener and finishes. When the network flag is set, the log is replaced with an empty list
     * first, so the listener receives recorded events only for an offline session.
     */
    private fun closeWithListener() {
        eventLog.add(Pair(System.currentTimeMillis(), "closeLinear"))
        fireTrackingEvent("closeLinear")
        if (isNetworkConnectedFlag.get()) {
            eventLog = mutableListOf()
        }
        vastAdListener?.onTrackingUrlsReceived(eventLog)
        finish()
    }

    /**
     * Sets isLeavingApp before launching, so the focus loss caused by the other app does not
     * trigger a second pause. A failure to start the viewer is swallowed.
     */
    fun openUrl(url: String) {
        isLeavingApp.set(true)
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (_: Throwable) {
        }
    }

    /**
     * Without companion ads, the ad ends here with the same steps as closeWithListener. With
     * companions, it creates the MRAID bridge on the WebView and wires the close button; then, on
     * the main thread, it shows the button, sets isEnded and loads the end card. A missing
     * close-button view throws and is swallowed.
     */
    fun setupCloseButton() {
        try {
            if (companionAds.isNullOrEmpty()) {
                fireTrackingEvent("closeLinear")
                eventLog.add(Pair(System.currentTimeMillis(), "closeLinear"))
                if (isNetworkConnectedFlag.get()) {
                    eventLog = mutableListOf()
                }
                vastAdListener?.onTrackingUrlsReceived(eventLog)
                finish()
            } else {
                val closeBtn = findViewById<ImageView>(R.id.a)!!
                mraidBridge = webView?.let { MraidBridge(it) }
                closeBtn.setOnClickListener {
                    closeWithListener()
                }
                CoroutineScope(Dispatchers.Main).launch {
                    closeBtn.visibility = View.VISIBLE
                    isEnded.set(true)
                    EndCardLoader(closeBtn, this@ShowFullScreenVideo).loadEndCard()
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Fires every URL listed under the given event name. Example: tracking events {start: [u1,
     * u2], pause: [u3]} with "start" fire u1 and u2, and an unknown name fires an empty list.
     */
    private fun fireTrackingEvent(event: String) {
        vastAd?.linear?.trackingEvents?.let {
            TrackingUrls.fireUrlList(
                it.filter { mapEntry ->
                    mapEntry.key == event
                }.values.flatten()
            )
        }
    }

    /**
     * Shared by every instance. cachedVideoData and privacyImageData hold base64 text that
     * onAdDataReady inlines as data URIs when it is not empty.
     */
    companion object {
        @JvmField
        var vastAdListener: VastAdListener? = null

        @JvmField
        var cachedVideoData: String = ""

        @JvmField
        var privacyImageData: String = ""

        @JvmField
        var endCardImageData: String = ""
    }
}
