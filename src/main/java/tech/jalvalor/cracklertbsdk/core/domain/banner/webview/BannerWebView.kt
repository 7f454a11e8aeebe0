/*
 * A WebView that holds banner ad markup and loads it only once the view is first really drawn on
 * screen, then keeps the page's MRAID viewability state in step with the view. A pre-draw listener
 * checks the on-screen area on every frame. On the first shown frame it loads adData with the OM
 * SDK script injected, and on each frame it passes the shown flag to notifyViewability, which the
 * visibility callbacks also call. Clicks go through openRedirect, which opens redirectLink outside
 * the app and fires the click trackers. BannerWebViewClient creates the OM session and the
 * viewability tracker after the page loads, and cleanUpSession removes them and destroys the view
 * after a delay.
 */
package tech.jalvalor.cracklertbsdk.core.domain.banner.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver.OnPreDrawListener
import android.webkit.WebView
import com.iab.omid.library.crackletech.ScriptInjector
import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.cracklertbsdk.ViewabilityConfig
import tech.jalvalor.cracklertbsdk.core.domain.banner.BannerState
import tech.jalvalor.cracklertbsdk.core.domain.banner.mraid.MraidBridge
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager
import tech.jalvalor.cracklertbsdk.vast.TrackingUrls

@SuppressLint("SetJavaScriptEnabled")
internal class BannerWebView @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : WebView(ctx, attrs, defStyle) {
    @JvmField internal var listener: WebViewAdListener? = null
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null
    private lateinit var preDrawListener: OnPreDrawListener
    /**
     * Maps of tracker URL lists; the client passes them to ViewabilityConfig once the page
     * finishes.
     */
    var eventTrackers: Map<Int, Map<Int, List<String>>>? = null
    var viewabilityTracker: ViewabilityConfig? = null
    internal val mraidBridge = MraidBridge(this)

    internal var adData: String = ""
        set(value) {
            field = value
        }
    internal var bannerAdState: BannerState = BannerState.LOADING
        set(value) {
            field = value
        }
    /**
     * Set by the first shown pre-draw frame. It gates the one-time load and every report made
     * through notifyViewability.
     */
    val adStarted = AtomicBoolean(false)
    private val visible = AtomicBoolean(true) //Block recursive calls
    /**
     * The last value sent to the page. It starts false, so the first shown frame reports true and
     * repeated values are suppressed.
     */
    private val lastVisibleReported = AtomicBoolean(false)
    /**
     * Read by the client before it opens links; when false, a touch-down opens redirectLink here
     * instead.
     */
    val openUrlsEnabled = AtomicBoolean(true)
    var redirectLink: String = ""

    private var clickTrackers: List<String> = ArrayList()

    /**
     * A null or empty list leaves the previous click trackers in place.
     */
    fun setClickTrackers(trackers: List<String>?) {
        if (trackers != null && trackers.isNotEmpty()) {
            clickTrackers = trackers
        }
    }

    init {
        try {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.allowContentAccess = false
            settings.setSupportZoom(false)
            settings.builtInZoomControls = false
            settings.displayZoomControls = false

            isScrollContainer = false
            scrollBarStyle = SCROLLBARS_OUTSIDE_OVERLAY
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            overScrollMode = OVER_SCROLL_NEVER

            setLayerType(LAYER_TYPE_HARDWARE, null)
            webViewClient = BannerWebViewClient(bannerView = this, context = ctx)

            // The check always returns true, so drawing is never cancelled. It runs on every
            // pre-draw pass until cleanUpSession removes it.
            preDrawListener = OnPreDrawListener { runPreDrawCheck(this) }
            viewTreeObserver.addOnPreDrawListener(preDrawListener)
        } catch (e: Throwable) {
            BidManager.logError(
                adStarted.get().toString(), e.toString(), "WEBVIEW_INIT_EXCEPTION"
            )
        }
    }

    private fun runPreDrawCheck(childView: BannerWebView): Boolean {
        val rect = Rect()
        // Shown requires VISIBLE, alpha above zero and a non-empty global visible rect, so an
        // attached view that is off-screen or fully clipped counts as hidden.
        val shown =
            childView.visibility == View.VISIBLE && childView.alpha > 0f && childView.getGlobalVisibleRect(
                rect
            ) && rect.height() > 0 && rect.width() > 0

        // getAndSet lets the load run at most once. A failed load is only logged; adStarted stays
        // true, so the load is not retried.
        if (shown && !adStarted.getAndSet(true)) {
            try {
                // Points every mraid.js reference in the markup at the bundled asset copy.
                adData = adData.replace("mraid.js", "file:///android_asset/mraid.js")
                val omSdkJs =
                    childView.resources.assets.open("omsdk-v1_5_2.js").bufferedReader()
                        .use { it.readText() }
                // The OM SDK script read from assets is injected into the ad HTML by
                // ScriptInjector before loading.
                childView.loadDataWithBaseURL(
                    null,
                    ScriptInjector.injectScriptContentIntoHtml(omSdkJs, adData),
                    "text/html",
                    "UTF-8",
                    null
                )
            } catch (e: Throwable) {
                BidManager.logError(
                    adData, e.toString(), "SET_DATA_EXCEPTION"
                )
            }
        }
        // This runs after the load attempt, so the first shown frame already finds adStarted true
        // and reports visibility.
        childView.notifyViewability(shown)
        return true
    }

    fun cleanUpSession() {
        try {
            // preDrawListener stays unset if init failed before assigning it, and this check
            // guards against that.
            if (::preDrawListener.isInitialized) {
                viewTreeObserver.removeOnPreDrawListener(preDrawListener)
            }
            adSession?.finish()
            adSession = null

            // Removes the tracker task that the client posted to this handler.
            viewabilityTracker?.let { config ->
                config.handler.removeCallbacks(config.trackerHelper)
            }

            //Delay destroying the webview if any late callbacks come
            Handler(Looper.getMainLooper()).postDelayed({
                // Runs two seconds later on the main thread, so callbacks that arrive late still
                // find a live view.
                destroy()
            }, 2000)

        } catch (e: Throwable) {
            BidManager.logError(
                adStarted.get().toString(), e.toString(), "DESTROY_BANNER_EXCEPTION"
            )
        }
    }

    fun setJsTracker(link: String) {}

    fun openRedirect(link: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            // Click trackers fire only if startActivity returns without throwing. Any failure is
            // dropped silently.
            TrackingUrls.fireUrlList(clickTrackers)
        } catch (e: Throwable) { //Throwable catches exceptions and errors

        }
    }

    /**
     * Reports to the page only when the value changes. While the view itself is hidden, it sends
     * false once whatever isVisible says, so a shown pre-draw frame cannot mark a hidden view as
     * visible.
     */
    fun notifyViewability(isVisible: Boolean) {
        if (adStarted.get()) {
            if (visible.get()) {
                if (lastVisibleReported.get() != isVisible) {
                    lastVisibleReported.set(isVisible)
                    mraidBridge.handleCommand("fireMraidViewabilityChangeEvent?isVisibleState=$isVisible")
                }
            } else {
                if (lastVisibleReported.get()) {
                    lastVisibleReported.set(false)
                    mraidBridge.handleCommand(command = "fireMraidViewabilityChangeEvent?isVisibleState=false")
                }
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Counts as visible only if both the reported visibility and this view's own visibility
        // are VISIBLE.
        val isVisible = visibility == VISIBLE && this.visibility == VISIBLE
        visible.set(isVisible)
        notifyViewability(isVisible)
        super.onVisibilityChanged(changedView, visibility)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        val isVisible = visibility == VISIBLE && this.visibility == VISIBLE
        visible.set(isVisible)
        notifyViewability(isVisible)
        super.onWindowVisibilityChanged(visibility)
    }

    override fun performClick(): Boolean {
        // The redirect opens before the default click handling runs.
        openRedirect(redirectLink)
        return super.performClick()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // With URL opening off, the client ignores link loads, so a press opens redirectLink
        // directly. The event still goes on to the WebView.
        if (!openUrlsEnabled.get() && event != null && event.action == MotionEvent.ACTION_DOWN) {
            openRedirect(redirectLink)
        }
        return super.onTouchEvent(event)
    }
}
