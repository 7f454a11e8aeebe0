package tech.jalvalor.cracklertbsdk.ads

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.iab.omid.library.crackletech.ScriptInjector
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.media.MediaEvents
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.ViewabilityConfig
import tech.jalvalor.cracklertbsdk.core.domain.banner.BannerState
import tech.jalvalor.cracklertbsdk.vast.VastWebChromeClient
import tech.jalvalor.cracklertbsdk.core.domain.banner.mraid.MraidBridge
import tech.jalvalor.cracklertbsdk.core.domain.extension.isNetworkConnected
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbMrecListener
import tech.jalvalor.cracklertbsdk.vast.CompanionAd
import tech.jalvalor.cracklertbsdk.vast.Icon
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo
import tech.jalvalor.cracklertbsdk.vast.TrackingUrls
import tech.jalvalor.cracklertbsdk.vast.VastAd
import tech.jalvalor.cracklertbsdk.vast.VastMimeTypes

/**
 * The application context is kept only for the network check; the view's own context builds the
 * WebView and starts the click-through activities.
 */
class CrackleRtbMrecVideo @Keep constructor(context: Context) : FrameLayout(context) {

    /**
     * Listener for the m-rec events.
     */
    internal var listener: CrackleRtbMrecListener? = null

    /**
     * Handler for the video Ad.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Used by setupWebView to sample network state.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Set by show() to the URL of the chosen media file, converted to text.
     */
    internal var videoUrl: String = ""
    /**
     * pause, resume, the video click and the privacy-icon click act only while this is true.
     */
    internal val isPrepared = AtomicBoolean(false)

    /**
     * Tracks when the video ad is completed.
     */
    private val isCompleted = AtomicBoolean(false)

    /**
     * Tracks when the video ad is shown.
     */
    private val isShown = AtomicBoolean(false)
    /**
     * Set in setupWebView when the first sorted companion ad has a non-blank static resource URL.
     */
    private val hasSkipButton = AtomicBoolean(false)
    /**
     * Result of the last view or window visibility callback; it starts true, so the pre-draw check
     * can load and resume before any callback arrives.
     */
    private val isVisibleFlag = AtomicBoolean(true)
    /**
     * On-screen state that handleResumePause last acted on; it starts false, so the first visible
     * frame after loading counts as a change and triggers a resume.
     */
    private val isVisibleNow = AtomicBoolean(false)

    /**
     * WebView for the video Ad.
     */
    internal var webView: WebView? = null
    /**
     * Parsed ad; destroy() and releaseTrackers() set it to null, after which every tracker lookup
     * becomes a no-op.
     */
    internal var vastAd: VastAd? = null
    /**
     * Keeps the HTML loading to a single load, on the first visible frame.
     */
    private val isLoaded = AtomicBoolean(false)
    /**
     * True gives a centered box of width x height dp; false fills the parent and makes
     * setupWebView report a successful load itself.
     */
    internal val isFixedSize = AtomicBoolean(true)
    /**
     * Sizes in dp, converted to pixels in show().
     */
    private val width = 300
    private val height = 250
    /**
     * Set by skip or completion; from then on visibility changes drive the MRAID bridge instead of
     * video pause and resume.
     */
    internal val isFinished = AtomicBoolean(false)
    /**
     * Pairs of epoch milliseconds and event name. Names match VAST tracking keys, except
     * "impressions" and "click", which releaseTrackers maps to the impression and click URL lists.
     */
    internal var pendingEvents = ArrayList<Pair<Long, String>>()
    internal var bannerAdState: BannerState = BannerState.LOADING
    /**
     * Created in trackCompleteVideo when companion ads exist; it receives the viewability commands
     * from handleMraidVisibility.
     */
    internal var mraidBridge: MraidBridge? = null
    /**
     * handleMraidVisibility sends nothing until this is true.
     */
    internal val isMraidReady = AtomicBoolean(false)
    /**
     * Last viewability state sent over the MRAID bridge, so that only changes are sent.
     */
    private val isMraidVisible = AtomicBoolean(false)
    /**
     * Fallback target for clicks when the ad itself has no click-through URL.
     */
    private var redirectLink = ""
    /**
     * When not empty, setupWebView embeds this as a base64 data URL in place of the network
     * address and skips the offline check.
     */
    private val urlData: String = ""
    /**
     * When not empty, the privacy icon is embedded from ShowFullScreenVideo.privacyImageData
     * instead of being referenced by URL.
     */
    private val privacyImageData: String = ""
    /**
     * Fired by handleClickThrough; it is replaced only by a non-empty list.
     */
    private var clickThroughTrackers: List<String> = ArrayList()
    /**
     * Copies of the ad's icons and companion ads, ordered by their position in
     * VastMimeTypes.supportedImageTypes.
     */
    internal var sortedIcons: MutableList<Icon>? = null
    internal var sortedCompanionAds: MutableList<CompanionAd>? = null
    /**
     * Assigned only when setupWebView gets past template selection and the network check, so
     * destroy() tests isInitialized before removing it.
     */
    private lateinit var preDrawListener: ViewTreeObserver.OnPreDrawListener
    /**
     * destroy() removes its trackerHelper callbacks from its handler, which stops that viewability
     * polling.
     */
    internal var viewabilityConfig: ViewabilityConfig? = null
    /**
     * Open Measurement objects; adSession is finished and cleared by clearVastState, and the event
     * objects are always called inside runCatching.
     */
    internal var adSessionConfiguration: AdSessionConfiguration? = null
    internal var adSessionContext: AdSessionContext? = null
    internal var partner: Partner? = null
    internal var adSession: AdSession? = null
    internal var adEvents: AdEvents? = null
    internal var mediaEvents: MediaEvents? = null
    /**
     * Sampled once in setupWebView; destroy() and trackCompleteVideo use it to decide whether
     * recorded events are dropped or kept for replay.
     */
    internal val isNetworkAvailable = AtomicBoolean(false)
    /**
     * Stored as given by setEventTrackers, null included.
     */
    internal var eventTrackers: Map<Int, Map<Int, List<String>>>? = null
    private val jsTracker: String = ""

    /**
     * Destroys the video ad.
     */
    @Keep
    fun destroy() {
        // Clearing the listener first stops callbacks from reaching the host during and after
        // teardown; any exception anywhere in the sequence ends it silently.
        try {
            listener = null

            // Track the "close" event.
            pendingEvents.add(Pair(System.currentTimeMillis(), "closeLinear"))
            // filterKeys keeps only the exact "closeLinear" key, and flatMap joins its URL lists;
            // when the key is absent the list is empty and nothing is fired.
            vastAd?.linear?.trackingEvents?.let { trackingEventsMap ->
                val closeEvent = trackingEventsMap.filterKeys { it == "closeLinear" }
                TrackingUrls.fireUrlList(
                    closeEvent.values.flatMap { it })
            }
            // Stops the periodic viewability task posted on that handler.
            viewabilityConfig?.let {
                it.handler.removeCallbacks(it.trackerHelper)
            }
            // With a network the pending events are dropped; otherwise they are handed to a background job.
            if (isNetworkAvailable.get()) {
                // Online, the recorded events are discarded.
                pendingEvents = ArrayList()
            } else {
                // Offline with no entries, the ad is released at once. Otherwise releaseTrackers
                // fires the recorded events on an IO coroutine and releases the ad afterwards.
                if (pendingEvents.size == 0) {
                    vastAd = null
                } else {
                    CoroutineScope(Dispatchers.IO).launch {
                        releaseTrackers()
                    }
                }
            }
            // Resetting this lets show() run again on the same view.
            isShown.set(false)

            // Remove the display listener and stop tracking the visibility
            if (this::preDrawListener.isInitialized) {
                viewTreeObserver.removeOnPreDrawListener(preDrawListener)
            }

            // Finishing the measurement session and scheduling the WebView teardown are done on
            // the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                clearVastState()
            }

        } catch (e: Throwable) {
            // If there was an error, do nothing.
        }
    }

    /**
     * Detaches the WebView from its parent before stopping, pausing and clearing it; destroy()
     * comes last because the WebView cannot be used afterwards. Errors are ignored.
     */
    private fun destroyWebView() {
        try {
            ((webView?.parent) as? ViewGroup)?.removeView(webView)
            webView?.stopLoading()
            webView?.onPause()
            webView?.clearHistory()
            webView?.clearCache(true)
            webView?.removeAllViews()
            webView?.destroy()
        } catch (_: Throwable) {
            // If there was an error, do nothing.
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the browser. Unlike openUrl, this
     * method catches nothing, so if no activity handles the URL the exception propagates and the
     * trackers after it are not fired.
     */
    fun handleClickThrough(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        TrackingUrls.fireUrlList(clickThroughTrackers)

        CoroutineScope(Dispatchers.Main).launch {
            AdClickReporter(this@CrackleRtbMrecVideo).run()
        }

    }

    /**
     * Delays the teardown by 2 s on a new main-looper handler, after clearVastState has finished
     * the measurement session.
     */
    fun scheduleDestroy() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            destroyWebView()
        }, 2000) // 2000 milliseconds = 2 seconds
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW; every failure, including a missing
     * handler, is swallowed.
     */
    fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (_: Throwable) {
            // If there was an error, do nothing.
        }
    }

    /**
     * Counts the view as visible only when it is VISIBLE, has alpha above 0 and has an on-screen
     * rectangle of nonzero width and height; a view scrolled fully off screen fails
     * getGlobalVisibleRect. Returning true lets every frame draw.
     */
    private fun checkVisibility(baseUrl: String, html: String): Boolean {
        val visibleRect = Rect()
        val isVisible =
            visibility == VISIBLE && alpha > 0f && getGlobalVisibleRect(visibleRect) && visibleRect.height() > 0 && visibleRect.width() > 0
        // Before the video finishes, the first visible frame loads the page and later frames drive
        // pause and resume; after it finishes, frames drive MRAID viewability.
        if (!isFinished.get()) {
            if (isVisible && !isLoaded.get()) {
                isLoaded.set(true)
                webView?.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
            }
            handleResumePause(isVisible)
        } else {
            handleMraidVisibility(isVisible)
        }
        return true
    }

    /**
     * Does nothing until the page is loaded. While the view and window are shown, it acts only
     * when the on-screen state flips: for example true then false calls pause() once, and further
     * hidden frames change nothing. While hidden, it pauses once and clears isVisibleNow.
     */
    fun handleResumePause(isVisible: Boolean) {
        if (isLoaded.get()) {
            if (isVisibleFlag.get()) {
                if (isVisibleNow.get() != isVisible) {
                    isVisibleNow.set(isVisible)
                    if (isVisible) {
                        try {
                            if (isPrepared.get()) {
                                // Resumes the WebView's timers and media, then fires the VAST
                                // "resume" URLs, records the event and tells the measurement SDK.
                                webView?.onResume()
                                // Track the "resume" event.
                                vastAd?.linear?.trackingEvents?.let { trackingEventsMap ->
                                    val resumeEvent = trackingEventsMap.filterKeys { it == "resume" }
                                    TrackingUrls.fireUrlList(resumeEvent.values.flatMap { it })
                                }
                                pendingEvents.add(Pair(System.currentTimeMillis(), "resume"))
                                CoroutineScope(Dispatchers.Main).launch {
                                    runCatching { mediaEvents?.resume() }
                                }
                            }
                        } catch (_: Throwable) {
                            // If there was an error, do nothing.
                        }
                    } else {
                        pause()
                    }
                }
            } else {
                if (isVisibleNow.get()) {
                    isVisibleNow.set(false)
                    pause()
                }
            }
        }
    }

    /**
     * Acts only when isPrepared is set: it pauses the WebView, fires the "pause" URLs, records the
     * event and runs PauseVideoAction on the main thread.
     */
    fun pause() {
        try {
            if (isPrepared.get()) {
                webView?.onPause()
                // Track the "pause" event.
                vastAd?.linear?.trackingEvents?.let { trackingEventsMap ->
                    val pauseEvent = trackingEventsMap.filterKeys { it == "pause" }
                    TrackingUrls.fireUrlList(pauseEvent.values.flatMap { it })
                }
                pendingEvents.add(Pair(System.currentTimeMillis(), "pause"))
                CoroutineScope(Dispatchers.Main).launch {
                    PauseVideoAction(this@CrackleRtbMrecVideo).execute()
                }
            }
        } catch (_: Throwable) {
            // If there was an error, do nothing.
        }
    }

    /**
     * Sets up the WebView for the video Ad.
     */
    fun setupWebView(baseUrl: String, videoType: String) {
        // Settings apply only if show() has already created the WebView; with a null webView every
        // call here is skipped.
        val webSettings = webView?.settings
        webView?.setLayerType(LAYER_TYPE_HARDWARE, null)
        // Exposes this view's @JavascriptInterface methods to the page as window.android; those
        // calls arrive on the WebView's background thread, not the main thread.
        webView?.addJavascriptInterface(this, "android")
        webSettings?.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings?.javaScriptEnabled = true
        // Lets the video autoplay without a tap.
        webSettings?.mediaPlaybackRequiresUserGesture = false
        webSettings?.setSupportZoom(false)
        webSettings?.builtInZoomControls = false
        webSettings?.displayZoomControls = false
        webSettings?.domStorageEnabled = true
        webSettings?.loadsImagesAutomatically = true
        webSettings?.setSupportMultipleWindows(false)
        webSettings?.loadWithOverviewMode = true
        webSettings?.useWideViewPort = true
        webSettings?.javaScriptCanOpenWindowsAutomatically = true
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings?.allowFileAccess = false
        webSettings?.allowContentAccess = false
        webView?.webChromeClient = VastWebChromeClient()
        webView?.webViewClient = MrecWebViewClient(this)

        try {
            // The 3GPP, WebM, QuickTime and MP4 types share one template, HLS is matched in both
            // casings and DASH has its own. Any other type reports failure and code 200 and
            // returns before the pre-draw listener is registered, so no page is ever loaded.
            val fileName =
                when (videoType) {
                    "video/3gpp" -> "video_ad.html"
                    "video/webm" -> "video_ad.html"
                    "video/x-quicktime" -> "video_ad.html"
                    "video/mp4" -> "video_ad.html"
                    "application/x-mpegURL" -> "video_ad_hls.html"
                    "application/x-mpegurl" -> "video_ad_hls.html"
                    "application/dash+xml" -> "video_ad_dash.html"
                    else -> {
                        // Dispatch listener failure and report the error.
                        //INFO:- Sdk Video ad displayed failed callback
                        listener?.onAdFailedToDisplay("Invalid Ad Format Error")
                        vastAd?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 200) }
                        return
                    }
                }

            val inputStream = resources.assets.open(fileName)
            // Order companion ads and icons by the preferred resource types.
            val resourceTypeOrder = VastMimeTypes.supportedImageTypes.withIndex().associate { it.value to it.index }
            sortedCompanionAds = vastAd?.companionAds?.sortedWith(compareBy { resourceTypeOrder[it.mimeType] })?.toMutableList()
            sortedIcons = vastAd?.icons?.sortedWith(compareBy { resourceTypeOrder[it.mimeType] })?.toMutableList()
            // Network state is read once here and reused later by destroy().
            isNetworkAvailable.set(appContext.isNetworkConnected())
            var html = inputStream.bufferedReader().use { it.readText() }
            // Replacing placeholders in the HTML string
            html = html.replace("CSS_FILE", "style_mrec.css")

            // An embedded video needs no network; otherwise an offline device reports code 900 and
            // "Network Error" and returns without registering the listener.
            html = if (urlData != "") {
                html.replace("URL_PLACEHOLDER", "data:$videoType;base64,$urlData")
            } else {
                if (!isNetworkAvailable.get()) {
                    vastAd?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 900) }
                    //INFO:- Sdk Video ad displayed failed callback
                    listener?.onAdFailedToDisplay("Network Error")
                    return
                } else {
                    html.replace("URL_PLACEHOLDER", baseUrl)
                }
            }
            html = html.replace("VIDEO_TYPE", videoType)

            // The data URL uses the first icon's MIME type and falls back to image/png; the URL
            // form falls back to an empty string when there is no icon.
            html = if (privacyImageData != "") {
                html.replace(
                    "PRIVACY_IMG",
                    "data:" + (sortedIcons?.getOrNull(0)?.mimeType ?: "image/png") + ";base64," + ShowFullScreenVideo.privacyImageData
                )
            } else {
                html.replace("PRIVACY_IMG", sortedIcons?.getOrNull(0)?.staticResourceUrl ?: "")
            }

            // Remember whether the first companion ad has a non-blank static resource.
            if (sortedCompanionAds != null && sortedCompanionAds?.getOrNull(0)?.staticResourceUrl != null) {
                if (sortedCompanionAds?.getOrNull(0)?.staticResourceUrl?.trim()?.toString() != "") {
                    hasSkipButton.set(true)
                }
            }

            // Read the OMID JavaScript content from assets
            val omsdkJsInjectorContent = resources.assets.open("omsdk-v1_5_2.js").bufferedReader().use { it.readText() }

            // Inject the OMID script into the HTML
            val injectedHtml = ScriptInjector.injectScriptContentIntoHtml(omsdkJsInjectorContent, html)

            // A fixed-size view does not report a successful load from here; a parent-filling view
            // does.
            if (!isFixedSize.get()) {
                //INFO:- Sdk Video ad loaded callback
                listener?.onAdLoadSucceeded()
            }
            // Holds the finished HTML until checkVisibility finds the view on screen, so an ad
            // that is never scrolled into view never loads.
            preDrawListener = ViewTreeObserver.OnPreDrawListener {
                checkVisibility("file:///android_asset/", injectedHtml)
            }
            viewTreeObserver.addOnPreDrawListener(preDrawListener)
        } catch (e: Throwable) {
            // Dispatch listener failure and report the error.
            //INFO:- Sdk Video ad displayed failed callback
            val fullStackTrace = e.stackTrace.joinToString("\n")
            listener?.onAdFailedToDisplay(e.message + "\n" + fullStackTrace)
            vastAd?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 900) }
        }
    }

    /**
     * Takes the URL from the first companion ad in parsed order and the click trackers from the
     * first in sorted order. With no URL it falls back to redirectLink; if that is empty too,
     * nothing happens.
     */
    @JavascriptInterface
    fun handleClickEndCard() {

        try {
            val clickUrl = vastAd?.companionAds?.getOrNull(0)?.clickThroughUrl ?: redirectLink
            if (clickUrl != "") {
                sortedCompanionAds?.getOrNull(0)?.let {
                    TrackingUrls.fireUrlList(it.clickTrackingUrls)
                }
                pendingEvents.add(Pair(System.currentTimeMillis(), "clickEndCard"))
                openUrl(clickUrl)
                CoroutineScope(Dispatchers.Main).launch {
                    AdClickReporter(this@CrackleRtbMrecVideo).run()
                }
            }
        } catch (_: Throwable) {
            // If there was an error, do nothing.
        }
    }

    /**
     * Acts only when isPrepared is set; the URL comes from the first icon in parsed order, or from
     * redirectLink.
     */
    @JavascriptInterface
    fun handleClickPrivacyIcon() {
        try {
            if (isPrepared.get()) {
                val clickUrl = vastAd?.icons?.getOrNull(0)?.clickThroughUrl ?: redirectLink
                if (clickUrl != "") {
                    sortedIcons?.getOrNull(0)?.let { TrackingUrls.fireUrlList(it.clickTrackingUrls) }
                    pendingEvents.add(Pair(System.currentTimeMillis(), "clickIcon"))
                    openUrl(clickUrl)
                }
            }
        } catch (_: Throwable) {
            // If there was an error, do nothing.
        }
    }

    /**
     * isFinished is set even after completion, so visibility then goes to MRAID. The skip URLs and
     * the measurement event fire only if the video had not completed.
     */
    @JavascriptInterface
    fun handleClickSkip() {
        isFinished.set(true)
        if (!isCompleted.get()) {
            try {
                // Track the "skipped" event.
                vastAd?.linear?.trackingEvents?.let { trackingEventsMap ->
                    val skipEvent = trackingEventsMap.filterKeys { it == "skip" }
                    TrackingUrls.fireUrlList(skipEvent.values.flatMap { it })
                }
                pendingEvents.add(Pair(System.currentTimeMillis(), "skip"))
                CoroutineScope(Dispatchers.Main).launch {
                    runCatching { mediaEvents?.skipped() }
                }
            } catch (_: Throwable) {
                // If there was an error, do nothing.
            }
        }
    }

    /**
     * The listener call is posted to the main-thread handler because JavaScript bridge calls
     * arrive on a background thread.
     */
    @JavascriptInterface
    fun handleClickVideo() {
        try {
            if (isPrepared.get()) {
                val clickUrl = vastAd?.clickThroughUrl ?: redirectLink
                if (clickUrl != "") {
                    //INFO:- Sdk Video ad click callback
                    handler.post { listener?.onAdClicked() }
                    vastAd?.let { TrackingUrls.fireUrlList(it.clickTrackingUrls) }
                    openUrl(clickUrl)
                    pendingEvents.add(Pair(System.currentTimeMillis(), "click"))
                    CoroutineScope(Dispatchers.Main).launch {
                        ClickAdAction(this@CrackleRtbMrecVideo).execute()
                    }
                }
            }
        } catch (_: Throwable) {
            // If there was an error, do nothing.
        }
    }

    /**
     * Sends the command only when the MRAID bridge is ready and the state changes. A hidden view
     * or window sends false once; when shown again, the next pre-draw check sends the current
     * state.
     */
    fun handleMraidVisibility(isVisible: Boolean) {
        if (isMraidReady.get()) {
            if (isVisibleFlag.get()) {
                if (isMraidVisible.get() != isVisible) {
                    isMraidVisible.set(isVisible)
                    mraidBridge?.handleCommand("fireMraidViewabilityChangeEvent?isVisibleState=$isVisible")
                }
            } else {
                if (isMraidVisible.get()) {
                    isMraidVisible.set(false)
                    mraidBridge?.handleCommand("fireMraidViewabilityChangeEvent?isVisibleState=false")
                }
            }
        }
    }

    /**
     * Loads the video Ad.
     */
    @Keep
    fun load(adm: String, isHls: Boolean) {
        try {
            // Load the Ad data off-the-main-thread.
            CoroutineScope(Dispatchers.IO).launch {
                MrecVideoLoadJob(this@CrackleRtbMrecVideo, adm, isHls).run()

            }
        } catch (_: Throwable) {
            // Dispatch the listener failure.
            //INFO:- Sdk Video ad loading failed callback
            listener?.onAdLoadFailed()
        }
    }

    /**
     * Ignored after completion; fires the "mute" URLs and runs MuteVideoAction on the main thread.
     */
    @JavascriptInterface
    fun muteAudio() {
        if (!isCompleted.get()) {
            // Track the "mute" event.
            vastAd?.linear?.trackingEvents?.let { trackingEventsMap ->
                val muteEvent = trackingEventsMap.filterKeys { it == "mute" }
                TrackingUrls.fireUrlList(muteEvent.values.flatMap { it })
            }
            pendingEvents.add(Pair(System.currentTimeMillis(), "mute"))
            CoroutineScope(Dispatchers.Main).launch {
                MuteVideoAction(this@CrackleRtbMrecVideo).execute()
            }
        }
    }

    /**
     * changedView may be this view or an ancestor, so hiding a parent pauses the ad just as hiding
     * the view itself does.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        isVisibleFlag.set(visibility == VISIBLE && this.visibility == VISIBLE)
        if (!isFinished.get()) {
            handleResumePause(isVisibleFlag.get())
        } else {
            handleMraidVisibility(isVisibleFlag.get())
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    /**
     * Hiding the window, for example when the activity goes to the background, pauses the video or
     * marks MRAID as not visible.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        isVisibleFlag.set(visibility == VISIBLE && this.visibility == VISIBLE)
        if (!isFinished.get()) {
            handleResumePause(isVisibleFlag.get())
        } else {
            handleMraidVisibility(isVisibleFlag.get())
        }
        super.onWindowVisibilityChanged(visibility)
    }

    /**
     * A null or empty list keeps the trackers already set.
     */
    fun setClickTrackers(clickUrls: List<String>?) {
        if (clickUrls != null && clickUrls.size != 0) {
            clickThroughTrackers = clickUrls
        }
    }

    fun setEventTrackers(trackers: Map<Int, Map<Int, List<String>>>?) {
        eventTrackers = trackers
    }

    @Keep
    fun setListener(listener: CrackleRtbMrecListener?) {
        try {
            this.listener = listener
        } catch (_: Throwable) {
            // If there was an error, do nothing.
        }
    }

    /**
     * Used as the click target when the ad has no click-through URL of its own.
     */
    fun setRedirectLink(link: String) {
        redirectLink = link
    }

    /**
     * All work is posted to the main thread; the outer catch only covers the post itself.
     */
    @Keep
    fun show() {
        try {
            // Build the ad view on the main thread.
            handler.post {
                // Rejects a second show and ads without a linear part or with an empty media-file
                // list: it reports code 401 and builds no WebView.
                if (isShown.get() || vastAd?.linear == null || vastAd?.linear?.mediaFiles?.isEmpty() == true) {
                    //INFO:- Sdk Video ad displayed failed callback
                    listener?.onAdFailedToDisplay("Media File Absent Error")
                    vastAd?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 401) }
                    return@post
                }
                // Marked before the WebView is built, so a repeated show() call fails the check
                // above.
                isShown.set(true)
                webView = WebView(context).apply {
                    setBackgroundColor(Color.TRANSPARENT)
                }
                if (isFixedSize.get()) {
                    // Converts dp to pixels: at a density of 2.0, 300 x 250 dp becomes 600 x 500
                    // px. If a conversion fails, that side stays 0.
                    var widthPx = 0
                    var heightPx = 0
                    try {
                        widthPx = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            width.toFloat(),
                            context.resources.displayMetrics
                        ).toInt()
                    } catch (_: Throwable) {
                        // If there was an error, do nothing.
                    }
                    try {
                        heightPx = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            height.toFloat(),
                            context.resources.displayMetrics
                        ).toInt()
                    } catch (_: Throwable) {
                        // If there was an error, do nothing.
                    }
                    val params = LayoutParams(widthPx, heightPx, Gravity.CENTER)
                    addView(webView, params)
                } else {
                    val params = LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                    addView(webView, params)
                }
                try {
                    isScrollContainer = false
                    isVerticalScrollBarEnabled = false
                    isHorizontalScrollBarEnabled = false
                    scrollBarStyle = SCROLLBARS_OUTSIDE_OVERLAY
                    overScrollMode = OVER_SCROLL_NEVER
                    val mediaFiles = vastAd?.linear?.mediaFiles
                    // Pick the media file with the most preferred video type.
                    val mimeTypeOrder = VastMimeTypes.supportedVideoTypes.withIndex().associate { it.value to it.index }
                    val mediaFile = mediaFiles?.sortedWith(
                        compareBy({ mimeTypeOrder[it.type] ?: Int.MAX_VALUE }, { it.url })
                    )?.firstOrNull()
                    videoUrl = mediaFile?.url.toString()
                    // The measurement setup receives the chosen file's type, or "" when there is
                    // no file.
                    CoroutineScope(Dispatchers.Main).launch {
                        OmsdkSessionSetup(this@CrackleRtbMrecVideo, mediaFile?.type ?: "").run()
                    }

                } catch (e: Throwable) {
                    val fullStackTrace = e.stackTrace.joinToString("\n")
                    //INFO:- Sdk Video ad displayed failed callback
                    listener?.onAdFailedToDisplay("${e.message}\n$fullStackTrace")
                    vastAd?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 900) }
                }
            }
        } catch (e: Throwable) {
            // Dispatch the listener failure and report the error.
            val fullStackTrace = e.stackTrace.joinToString("\n")
            //INFO:- Sdk Video ad displayed failed callback
            listener?.onAdFailedToDisplay("${e.message}\n$fullStackTrace")
            vastAd?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 900) }
        }
    }

    @JavascriptInterface
    fun trackCompleteVideo() {
        // Set first, so later visibility changes go to the MRAID bridge.
        isFinished.set(true)
        try {
            // With companion ads, an MRAID bridge is made on the current WebView and the close
            // event is sent on the main thread. Without them, the close event fires inline and the
            // recorded list is cleared if online, before "complete" is added.
            if (sortedCompanionAds != null && sortedCompanionAds?.size != 0) {
                mraidBridge = webView?.let { MraidBridge(it) }
                CoroutineScope(Dispatchers.Main).launch {
                    closeLinearVideo()
                }
            } else {
                // Track the close event
                vastAd?.linear?.trackingEvents?.let { trackingEventsMap ->
                    val closeEvents = trackingEventsMap.filterKeys { it == "closeLinear" }
                    TrackingUrls.fireUrlList(closeEvents.values.flatMap { it })
                }
                pendingEvents.add(Pair(System.currentTimeMillis(), "closeLinear"))
                if (isNetworkAvailable.get()) {
                    pendingEvents = ArrayList()
                }
            }
        } catch (_: Throwable) {
            // If there was an error, do nothing.
        }
        // Track the complete event.
        vastAd?.linear?.trackingEvents?.let { trackingEventsMap ->
            val completeEvents = trackingEventsMap.filterKeys { it == "complete" }
            // "complete" is tracked whether or not the close step failed.
            TrackingUrls.fireUrlList(completeEvents.values.flatMap { it })
        }
        pendingEvents.add(Pair(System.currentTimeMillis(), "complete"))
        CoroutineScope(Dispatchers.Main).launch {
            completeVideo()
        }

        // Set last; from here on, mute, unmute and skip no longer fire their trackers.
        isCompleted.set(true)
    }

    @JavascriptInterface
    fun trackFirstQuartile() {
        // The quartile handlers share one pattern: fire the VAST URLs, record the event, then
        // update the measurement SDK and the listener on the main thread.
        vastAd?.linear?.trackingEvents?.let { trackingEventsMap ->
            val firstQuartile = trackingEventsMap.filterKeys { it == "firstQuartile" }
            TrackingUrls.fireUrlList(firstQuartile.values.flatMap { it })
        }
        pendingEvents.add(Pair(System.currentTimeMillis(), "firstQuartile"))
        CoroutineScope(Dispatchers.Main).launch {
            trackFirstQuartileAction()
        }
    }

    @JavascriptInterface
    fun trackImpression() {
        //INFO:- Sdk Video ad impression callback
        handler.post { listener?.onAdImpression() }
        // Impression URLs come from the ad's own list, not from the linear tracking map.
        vastAd?.let { TrackingUrls.fireImpressions(it.impressions) }
        pendingEvents.add(Pair(System.currentTimeMillis(), "impressions"))
        CoroutineScope(Dispatchers.Main).launch {
            runCatching { adEvents?.impressionOccurred() }
        }
    }

    @JavascriptInterface
    fun trackMidPoint() {
        vastAd?.linear?.trackingEvents?.let { trackingEvents ->
            val midPointEvents = trackingEvents.filterKeys { it == "midpoint" }
            TrackingUrls.fireUrlList(midPointEvents.values.flatMap { it })
        }
        pendingEvents.add(Pair(System.currentTimeMillis(), "midpoint"))
        CoroutineScope(Dispatchers.Main).launch {
            trackMidpointAction()
        }
    }

    /**
     * duration comes from the page and is passed to MediaStartReporter for the measurement start
     * event.
     */
    @JavascriptInterface
    fun trackStart(duration: Double) {
        //INFO:- Sdk Video ad displayed callback
        handler.post { listener?.onAdDisplayed() }
        vastAd?.linear?.trackingEvents?.let { trackingEventsMap ->
            val startEvents = trackingEventsMap.filterKeys { it == "start" }
            TrackingUrls.fireUrlList(startEvents.values.flatMap { it })
        }
        pendingEvents.add(Pair(System.currentTimeMillis(), "start"))

        CoroutineScope(Dispatchers.Main).launch {
            MediaStartReporter(this@CrackleRtbMrecVideo, duration).run()
        }
    }

    @JavascriptInterface
    fun trackThirdQuartile() {
        vastAd?.linear?.trackingEvents?.let { trackingEventsMap ->
            val thirdQuartile = trackingEventsMap.filterKeys { it == "thirdQuartile" }
            TrackingUrls.fireUrlList(thirdQuartile.values.flatMap { it })
        }
        pendingEvents.add(Pair(System.currentTimeMillis(), "thirdQuartile"))
        CoroutineScope(Dispatchers.Main).launch {
            trackThirdQuartileAction()
        }
    }

    @JavascriptInterface
    fun unMuteAudio() {
        // Ignored after completion; the VAST key is "unMute", and VolumeChangeReporter handles the
        // measurement side.
        if (!isCompleted.get()) {
            vastAd?.linear?.trackingEvents?.let { trackingEventsMap ->
                val unMuteEvents = trackingEventsMap.filterKeys { it == "unMute" }
                TrackingUrls.fireUrlList(unMuteEvents.values.flatMap { it })
            }
            pendingEvents.add(Pair(System.currentTimeMillis(), "unMute"))
            CoroutineScope(Dispatchers.Main).launch {
                VolumeChangeReporter(this@CrackleRtbMrecVideo).run()
            }
        }
    }

    fun setJsTracker(link: String) {
    }

    // The player's steps after the page's events: the OM SDK's media events and the listener's quartiles.
    private fun trackFirstQuartileAction() {
        // runCatching keeps a measurement failure from blocking the listener call after it.
        runCatching { mediaEvents?.firstQuartile() }
        listener?.onAdFirstQuartileGenerated()
    }

    private fun trackMidpointAction() {
        runCatching { mediaEvents?.midpoint() }
        listener?.onAdSecondQuartileGenerated()
    }

    /**
     * The third quartile goes through ThirdQuartileReporter rather than a direct mediaEvents call.
     */
    private fun trackThirdQuartileAction() {
        ThirdQuartileReporter(this).run()
        listener?.onAdThirdQuartileGenerated()
    }

    private fun completeVideo() {
        runCatching { mediaEvents?.complete() }
        listener?.onAdFourthQuartileGenerated()
    }

    /** The video ended with an end card to show: the linear part is closed. */
    private fun closeLinearVideo() {
        // Fires the "closeLinear" URLs once the end card is about to replace the video.
        vastAd?.linear?.trackingEvents?.let { events ->
            TrackingUrls.fireUrlList(events.filterKeys { it == "closeLinear" }.values.flatten())
        }
        pendingEvents.add(Pair(System.currentTimeMillis(), "closeLinear"))
    }

    /** Fires the trackers of the events recorded while offline, then forgets the ad. */
    private fun releaseTrackers() {
        // Swaps in a new list before replaying, so events recorded meanwhile are not lost and are
        // not fired twice.
        val events = pendingEvents
        pendingEvents = ArrayList()
        events.forEach { (_, event) ->
            when (event) {
                "impressions" -> vastAd?.let { TrackingUrls.fireImpressions(it.impressions) }
                "click" -> vastAd?.let { TrackingUrls.fireUrlList(it.clickTrackingUrls) }
                else -> vastAd?.linear?.trackingEvents?.let { trackingEvents ->
                    TrackingUrls.fireUrlList(trackingEvents.filterKeys { it == event }.values.flatten())
                }
            }
        }
        // Released only after every recorded event has looked up its URLs.
        vastAd = null
    }

    /** Ends the measurement session and takes the web view down. */
    private fun clearVastState() {
        // Clearing adSession makes a repeated call a no-op for measurement; the WebView is
        // destroyed two seconds later.
        runCatching { adSession?.finish() }
        adSession = null
        scheduleDestroy()
    }

}
