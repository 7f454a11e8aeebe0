/*
 * Shows an ad's markup full screen in a WebView and reports the outcome through a shared static
 * listener. onCreate arms a three-second render timeout, reads the markup and orientation from the
 * intent, and hides the system bars. It then loads an HTML asset template with the markup and the
 * OM SDK script injected. FullScreenWebViewClient sets pageFinished and starts measurement, while
 * the page calls enableCloseActivity through the "android" JavaScript bridge to show the close
 * button. Pause, resume and focus changes keep a page countdown in step with the activity, and
 * onDestroy finishes the OMID session and tears down the WebView.
 */
package tech.jalvalor.cracklertbsdk

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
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
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.core.domain.banner.BannerState
import tech.jalvalor.cracklertbsdk.core.domain.banner.mraid.MraidBridge
import tech.jalvalor.cracklertbsdk.listeners.AdListener2
import tech.jalvalor.cracklertbsdk.vast.VastWebChromeClient

class ShowFullScreenStatic : AppCompatActivity() {

    var webView: WebView? = null
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null
    internal var mraidController: MraidBridge? = null
    /**
     * Tracks whether onPause has run, so that focus changes call onPause and onResume only when
     * the state actually flips.
     */
    val isPaused = AtomicBoolean(false)
    var adMarkup : String = ""
    /**
     * Written by FullScreenWebViewClient and read by the render timeout and by onRenderProcessGone
     * to decide which of them reports a failure.
     */
    val pageFinished = AtomicBoolean(false)
    val adState = BannerState.LOADING

    companion object {
        /**
         * Held in the companion, so every instance of the activity and its WebView client report
         * to the same listener.
         */
        var listener: AdListener2? = null

        // Gives up on the ad if the page has not finished loading in time
        private fun ShowFullScreenStatic.checkRenderTimeout() {
            if (!pageFinished.get()) {
                listener?.onAdFailedToLoad(901, "SLOW_ACTIVITY_RENDER_ERR")
                finish()
            }
        }

        /**
         * The close path reports onAdLoaded to the listener, then finishes the activity.
         */
        private fun ShowFullScreenStatic.onCloseClick(v: View) {
            listener?.onAdLoaded()
            finish()
        }
    }

    /**
     * JavaScript-bridge calls arrive on a WebView thread rather than the main thread, which is why
     * the visibility change is launched on Dispatchers.Main.
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    fun enableCloseActivity() {
        val btnClose = findViewById<ImageView>(R.id.a)!!
        CoroutineScope(Dispatchers.Main).launch {
            try {
                btnClose.visibility = View.VISIBLE
            } catch (_: Throwable) {
            }
        }
        btnClose.setOnClickListener { onCloseClick(it) }
    }

    /**
     * On API 30 and up the insets controller hides the bars, and a swipe shows them only briefly;
     * older versions use the immersive-sticky flags. Failures are ignored, since the ad still
     * works with visible bars.
     */
    private fun hideSystemBars() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.let { controller ->
                    controller.hide(WindowInsets.Type.systemBars())
                    controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        } catch (_: Throwable) {
            // Ignore
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun loadAdContent() {
        try {
            webView?.apply {
                settings.also { settings ->
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    // Exposes this activity to page scripts as "android", which is how the page
                    // reaches enableCloseActivity.
                    addJavascriptInterface(this@ShowFullScreenStatic, "android")
                    settings.cacheMode = WebSettings.LOAD_DEFAULT
                    settings.javaScriptEnabled = true
                    // Lets media in the ad start playing without a tap.
                    settings.mediaPlaybackRequiresUserGesture = false
                    settings.setSupportZoom(false)
                    settings.builtInZoomControls = false
                    settings.displayZoomControls = false
                    settings.domStorageEnabled = true
                    settings.loadsImagesAutomatically = true
                    settings.setSupportMultipleWindows(false)
                    settings.loadWithOverviewMode = true
                    settings.useWideViewPort = true
                    settings.javaScriptCanOpenWindowsAutomatically = true
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    settings.allowFileAccess = false
                    settings.allowContentAccess = false
                    setBackgroundColor(Color.BLACK)
                }
                webChromeClient = VastWebChromeClient()
                webViewClient = FullScreenWebViewClient(this@ShowFullScreenStatic)
            }
            // Every ENTER_IMG_SRC placeholder in the template becomes the ad markup, and the
            // mraid.js reference is pointed at the bundled asset.
            val vastTemplate = assets.open("video_ad_static.html").bufferedReader().
            use { it.readText() }
                .replace("ENTER_IMG_SRC", adMarkup)
                .replace("mraid.js", "file:///android_asset/mraid.js")
            val omsdkJs = assets.open("omsdk-v1_5_2.js").bufferedReader().use { it.readText() }
            // The OM SDK script is injected into the finished HTML before loading, so measurement
            // code is present when the page runs.
            val finalHtml = ScriptInjector.injectScriptContentIntoHtml(omsdkJs, vastTemplate)
            // The asset base URL lets relative references in the template resolve against the
            // app's assets.
            webView?.loadDataWithBaseURL(
                "file:///android_asset/",
                finalHtml,
                "text/html",
                "UTF-8",
                null
            )

        } catch (t: Throwable) {
           listener?.onAdFailedToLoad(1003, t.message + "\n" + t.stackTrace.joinToString("\n"))
            finish()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // Posted before any other setup, so the check fires after three seconds even if
            // loading later stalls or fails silently.
            Handler(Looper.getMainLooper()).postDelayed({checkRenderTimeout()}, 3_000L)
            adMarkup = intent.getStringExtra("ad_markup")?: ""
            // An ORIENTATION extra of 1 gives portrait and 2 gives sensor landscape. Any other
            // value, including the default 0 when the extra is missing, falls back to portrait.
            requestedOrientation =
                when (intent.getIntExtra("ORIENTATION", 0)) {
                    1 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    2 -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            setContentView(R.layout.a)
            hideSystemBars()
            webView = findViewById(R.id.b)
            // Stays null when no WebView is found, and the client's ?. calls then skip every MRAID
            // command.
            mraidController = webView?.let { MraidBridge(it) }
            loadAdContent()
        } catch (t: Throwable) {
            listener?.onAdFailedToLoad(900, t.message + "\n" + t.stackTrace.joinToString("\n"))
            finish()
        }
    }

    override fun onDestroy() {
        // Finishing the session is launched on the main thread and runs separately from the
        // WebView teardown below.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                adSession?.finish()
                adSession = null
            } catch (_: Throwable) {

            }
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

    override fun onPause() {
        try {
            isPaused.set(true)
            // Tells the page script to hold its countdown while the activity is not in front.
            webView?.evaluateJavascript("countdownPaused = true;", null)
            super.onPause()
            webView?.onPause()
        } catch (_: Throwable) {

        }
    }

    override fun onResume() {
        try {
            isPaused.set(false)
            webView?.evaluateJavascript("countdownPaused = false;", null)
            super.onResume()
            webView?.onResume()
        } catch (_: Throwable) {

        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (!hasFocus) {
            // Losing window focus pauses through onPause directly, and regaining it resumes; the
            // isPaused checks keep either call from repeating. System bars are hidden again each
            // time, because they can reappear.
            if (!isPaused.get()) onPause()
        } else {
            if (isPaused.get()) onResume()
        }
        hideSystemBars()
    }

    /**
     * Back presses are ignored, so the close button and the failure paths are the only ways out.
     */
    override fun onBackPressed() {}

}
