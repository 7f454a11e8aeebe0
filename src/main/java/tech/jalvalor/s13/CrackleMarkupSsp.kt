/*
 * Adapts one ad source, registered under the name "13", to the shared SSP contract. Interstitial
 * and rewarded ads are fetched as markup from a URL and held as RTB ad objects. Banner and unified
 * requests render either a downloaded bitmap or an HTML snippet inside a FrameLayout sized for the
 * format. Every successful load is handed to AdController.cacheAd with a CrackleAd carrying the
 * bid value, then reported through finish (the value divided by 1000) and onAdLoaded. The
 * interstitial and rewarded show methods receive the cached list back and only go ahead when its
 * third element is the string "2". Caught exceptions go to AdController.reportSspException, and
 * most failures reach the listener as an AdsError with code -1.
 */
package tech.jalvalor.s13

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.InAppListener
import tech.jalvalor.core_sdk.core.SettingsSnapshot
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.network.ApiClient
import tech.jalvalor.core_sdk.network.DataState
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

/**
 * Holds no mutable state of its own, so every load and show call carries its data in its arguments
 * and in the list it caches. One instance is shared through getInstance.
 */
class CrackleMarkupSsp : SSP {

    /**
     * Fixed identifier passed to AdController.cacheAd with every ad this class caches.
     */
    override val name: String get() = "13"

    companion object {
        /**
         * Created when the companion is first used; getInstance always returns this same object,
         * although the constructor stays public.
         */
        private val instance = CrackleMarkupSsp()

        fun getInstance(): CrackleMarkupSsp = instance
    }

    /**
     * Needs no setup: onSuccess runs at once on the caller's thread, and the app key, class path
     * and settings snapshot are not read.
     */
    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: SettingsSnapshot,
        onSuccess: () -> Unit
    ) {
        onSuccess()
    }

    /**
     * Capability flags: interstitial, rewarded, banner for every format and ad attribution report
     * true; all other flags report false.
     */
    override fun isInterstitialSupported(): Boolean = true
    override fun isRewardedSupported(): Boolean = true
    override fun isBidSupported(): Boolean = false
    override fun isBannerAdSupported(adFormat: AdFormat2): Boolean = true
    override fun isNativeAdSupported(): Boolean = false
    override fun canSetFloorPrice(): Boolean = false
    override fun isFSNSupported(): Boolean = false
    override fun canPassKeyValueInReporting(): Boolean = false
    override fun isAppOpenSupported(): Boolean = false
    override fun isRewardedInterstitialSupported(): Boolean = false
    override fun isAdAttributionEnabled(): Boolean = true
    override fun isCachingSupported(): Boolean = false

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adTypeList: List<AdFormat2>,
        adViewListener: CrackleAdViewAdListener,
        onCached: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Double,
        hbString: Any,
        jsonBody: Bundle,
        time: Int,
        isMaxUnified: Boolean,
        loadId: String,
        loadId2: String
    ) {
    }

    /**
     * Treats adUnitId as a URL, fetches markup from it with a GET and loads that markup into a
     * CrackleRtbInterstitialAd. hbString must be a List with at least four elements, and its
     * fourth element is cached as the mode that showInterstitialAd checks.
     */
    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        listener: CrackleAdListener,
        onCached: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Double,
        hbString: Any,
        jsonBody: Bundle,
        time: Int,
        key: String,
        loadId: String
    ) {
        // Runs on the IO dispatcher of the process lifecycle scope, so the work is not tied to the
        // calling screen and every listener callback below arrives on a background thread.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.request(adUnitId, "GET", null, null, null)
                // The response is cast to DataState and its data to a nullable String; any other
                // response type throws and ends in the catch below.
                val responseData = (response as DataState<*>).data as String?
                if (responseData != null) {
                    // A response of 500 characters or fewer counts as a failed load, and nothing
                    // is cached.
                    if (responseData.length > 500) {
                        val ad = CrackleRtbInterstitialAd()
                        // No listener is set before load, and the code goes straight on to cache
                        // the ad without waiting for any load callback.
                        ad.load(context, responseData)
                        // Width and height are 0 for full-screen ads; only the bid value is
                        // carried.
                        val cracklerAd = CrackleAd(hbValue, 0, 0)
                        // The cached list is [ad, adUnitId, hbString[3]]: showInterstitialAd reads
                        // index 0 as the ad and index 2 as the mode. A bad hbString throws here,
                        // after load has already run. A time of 0 or less becomes 230, so time =
                        // -1 caches with 230.
                        AdController.cacheAd(
                            context.applicationContext,
                            name,
                            AdFormat2.I,
                            listOf(
                                ad,
                                adUnitId,
                                (hbString as List<*>)[3]
                            ),
                            if (time <= 0) 230 else time,
                            key,
                            cracklerAd,
                            ""
                        )
                        // finish gets the value divided by 1000 while onAdLoaded gets it unscaled:
                        // hbValue 2500.0 passes 2.5 to finish and 2500.0 to the listener.
                        finish.invoke(hbValue / 1000)
                        listener.onAdLoaded(hbValue)
                    } else {
                        // This failure is not sent to reportSspException; only exceptions are.
                        listener.onAdFailedToLoad(internalError)
                    }
                } else {
                    listener.onAdFailedToLoad(internalError)
                }
            } catch (e: Throwable) {
                // Any exception, including a bad cast of the response or of hbString, is reported
                // with this tag and becomes an internal-error load failure.
                AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
                listener.onAdFailedToLoad(internalError)
            }
        }
    }

    /**
     * Follows loadInterstitialAd step by step, but builds a CrackleRtbRewardedAd and caches it
     * under AdFormat2.R. The same list layout, 500-character threshold, default of 230 and
     * division by 1000 apply.
     */
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        listener: CrackleAdListener,
        onCached: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Double,
        hbString: Any,
        key: String,
        jsonBody: Bundle,
        time: Int,
        loadId: String,
        loadId2: String
    ) {
        // Same IO-dispatcher launch as the interstitial path, so listener callbacks come from a
        // background thread.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.request(adUnitId, "GET", null, null, null)
                val responseData = (response as DataState<*>).data as String?
                if (responseData != null) {
                    if (responseData.length > 500) {
                        val ad = CrackleRtbRewardedAd()
                        ad.load(context, responseData)
                        val cracklerAd = CrackleAd(hbValue, 0, 0)
                        // showRewardedAd expects exactly this layout: the rewarded ad at index 0
                        // and the mode string at index 2.
                        AdController.cacheAd(
                            context.applicationContext,
                            name,
                            AdFormat2.R,
                            listOf(
                                ad,
                                adUnitId,
                                (hbString as List<*>)[3]
                            ),
                            if (time <= 0) 230 else time,
                            key,
                            cracklerAd,
                            ""
                        )
                        finish.invoke(hbValue / 1000)
                        listener.onAdLoaded(hbValue)
                    } else {
                        listener.onAdFailedToLoad(internalError)
                    }
                } else {
                    listener.onAdFailedToLoad(internalError)
                }
            } catch (e: Throwable) {
                AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
                listener.onAdFailedToLoad(internalError)
            }
        }
    }

    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onCached: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Double,
        hbString: Any,
        key: String,
        jsonBody: Bundle,
        time: Int,
        loadId: String,
        loadId2: String
    ) {}

    /**
     * Forwards to the private loadBannerAd overload. When isMaxUnified is set, the size comes from
     * a new AdFormat2.U, which getAdSize maps to 320x50. Otherwise only the first entry of
     * adFormat is used, so the list must not be empty or an IndexOutOfBoundsException is thrown
     * here.
     */
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onCached: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Double,
        hbString: Any,
        jsonBody: Bundle,
        time: Int,
        isMaxUnified: Boolean,
        key: String,
        loadId: String,
        loadId2: String
    ) {
        loadBannerAd(context, adUnitId, if (isMaxUnified) AdFormat2.U() else adFormat[0], crackleAdViewAdListener, onCached, finish, hbValue, hbString, time, key)
    }

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        adViewListener: CrackleAdViewAdListener,
        onCached: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Double,
        hbString: Any,
        jsonBody: Bundle,
        time: Int,
        key: String,
        loadId: String
    ) {}

    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onCached: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Double,
        hbString: Any,
        jsonBody: Bundle,
        time: Int,
        key: String
    ) {}

    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat2,
        hbValue: Double,
        hbId: String,
        isCached: Boolean,
        key: String,
        crackleInAppListener: InAppListener
    ) {}

    /**
     * Shows an ad cached by loadInterstitialAd. Index 2 of the cached list must equal "2" and
     * index 0 must be a CrackleRtbInterstitialAd; anything else is reported as a show failure
     * without an exception report.
     */
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onShow: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Int
    ) {
        try {
            // A value of another type, or a list shorter than three, fails without throwing.
            if (ad !is List<*> || ad.size < 3) {
                crackleAdListener.onAdFailedToShow(internalError)
                return
            }

            // ad[2] is compared with the string "2" by equality, so a number 2 or any other value
            // falls to the failure branch.
            when (ad[2]) {
                "2" -> {
                    // The listener is attached only now, just before show, so display, click,
                    // impression and dismiss events go to the callbacks of this particular show
                    // call.
                    if (ad[0] is CrackleRtbInterstitialAd) {
                        (ad[0] as CrackleRtbInterstitialAd).setListener(
                            object : CrackleRtbInterstitialAdListener {
                                // Load results are not forwarded from here; the ad was already
                                // reported as loaded when it was cached.
                                override fun onAdLoadSucceeded(adData: AdDataFullScreen) {}
                                override fun onAdLoadFailed(error: AdError) {}
                                override fun onAdDisplayed() {
                                    crackleAdListener.onAdDisplayed()
                                }

                                // The SDK's message is dropped, and the caller gets the generic
                                // internal error.
                                override fun onAdFailedToDisplay(errMsg: String) {
                                    crackleAdListener.onAdFailedToShow(internalError)
                                }

                                override fun onAdClicked() {
                                    crackleAdListener.onAdClicked()
                                }

                                // onShow is triggered by the impression event, not by the display
                                // event.
                                override fun onAdImpression() {
                                    onShow()
                                }

                                override fun onAdDismissed() {
                                    crackleAdListener.onAdDismissed()
                                }
                            })
                        (ad[0] as CrackleRtbInterstitialAd).show(activity)
                    } else {
                        crackleAdListener.onAdFailedToShow(internalError)
                    }
                }
                else -> {
                    crackleAdListener.onAdFailedToShow(internalError)
                }
            }
        } catch (e: Throwable) {
            // Exceptions from setListener or show are reported and turned into a show failure.
            AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
            crackleAdListener.onAdFailedToShow(internalError)
        }
    }

    /**
     * Same checks and routing as showInterstitialAd, except that index 0 must be a
     * CrackleRtbRewardedAd and rewards are forwarded to crackleUserRewardListener.
     */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onShow: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Int
    ) {
        try {
            if (ad !is List<*> || ad.size < 3) {
                crackleAdListener.onAdFailedToShow(internalError)
                return
            }

            when (ad[2]) {
                "2" -> {
                    // Index 0 must be the rewarded type; a cached interstitial with the same mode
                    // is refused here.
                    if (ad[0] is CrackleRtbRewardedAd) {
                        (ad[0] as CrackleRtbRewardedAd).setListener(
                            object : CrackleRtbRewardedAdListener {
                                override fun onAdLoadSucceeded(adData: AdDataFullScreen) {}
                                override fun onAdLoadFailed(error: AdError) {}
                                override fun onAdDisplayed() {
                                    crackleAdListener.onAdDisplayed()
                                }

                                override fun onAdFailedToDisplay(errMsg: String) {
                                    crackleAdListener.onAdFailedToShow(internalError)
                                }

                                override fun onAdClicked() {
                                    crackleAdListener.onAdClicked()
                                }

                                // As with interstitials, onShow is tied to the impression.
                                override fun onAdImpression() {
                                    onShow()
                                }

                                override fun onUserRewarded(reward: CrackleReward) {
                                    // A fresh default reward is passed on. Nothing from reward is
                                    // copied into it.
                                    crackleUserRewardListener.onUserRewarded(tech.jalvalor.core_sdk.CrackleReward())
                                }

                                override fun onAdDismissed() {
                                    crackleAdListener.onAdDismissed()
                                }

                            })
                        (ad[0] as CrackleRtbRewardedAd).show(activity)
                    } else {
                        crackleAdListener.onAdFailedToShow(internalError)
                    }
                }
                else -> {
                    crackleAdListener.onAdFailedToShow(internalError)
                }
            }
        } catch (e: Throwable) {
            AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
            crackleAdListener.onAdFailedToShow(internalError)
        }
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onShow: () -> Unit,
        finish: (Double) -> Unit
    ) {}

    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onShow: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Int
    ) {}

    /**
     * Returns an empty FrameLayout; nothing from the ad or the binder is read.
     */
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup = FrameLayout(context)

    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        selfRenderView: View?,
        container: ViewGroup,
        mainMediaContent: View?,
        clickableViews: List<View>
    ): ViewGroup = FrameLayout(context)

    override fun destroyNativeAd(ad: CrackleNativeAd) {}

    override fun registerWebView(webView: WebView) {}

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating: 50 dp
     * at density 2.75 gives 137.5 + 0.5 = 138 px.
     */
    private fun dpToPx(context: Context, dp: Float): Int {
        val metrics: DisplayMetrics = context.resources.displayMetrics
        return (dp * metrics.density + 0.5f).toInt()
    }

    /**
     * Tears down a container built by onAdSucceeded. Only the first child is inspected: a WebView
     * is destroyed and then all children are removed, an ImageView only clears the container, and
     * any other content is left as is.
     */
    override fun destroyBannerAd(bannerAd: Any) {
        // The work is posted to the main dispatcher, so teardown happens after this method has
        // returned.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                if (bannerAd is ViewGroup) {
                    val adView = bannerAd.getChildAt(0)
                    if (adView is WebView) {
                        adView.destroy()
                        bannerAd.removeAllViews()
                    }
                    if (adView is ImageView) {
                        bannerAd.removeAllViews()
                    }
                }
            } catch (e: Throwable) {
                AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
            }
        }
    }

    /**
     * Builds the WebView for HTML banners: JavaScript and DOM storage on, no HTTP caching, no zoom
     * or scroll bars, and a hardware layer. If a setting throws, the error is reported and the
     * partly configured WebView is still returned.
     */
    private fun initializeWebView(context: Context): WebView {
        val webView = WebView(context)
        try {
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            // Any navigation with a non-empty URL is handed to the system as an ACTION_VIEW intent
            // instead of loading inside the banner.
            webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url.toString()
                    if (url.isNotEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        // NEW_TASK is required because context need not be an Activity, and
                        // starting an activity from a non-Activity context without it throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            context.startActivity(intent)
                        } catch (e: Throwable) {
                            AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
                        }
                        // Returning true stops the WebView from loading the URL itself, even when
                        // no activity could be started.
                        return true
                    }
                    // Returning false lets the WebView load the navigation itself.
                    return false
                }
            }
            webView.webChromeClient = WebChromeClient()
            webView.settings.allowContentAccess = false
            webView.settings.setSupportZoom(false)
            webView.settings.builtInZoomControls = false
            webView.settings.displayZoomControls = false
            webView.setScrollContainer(false)
            webView.isVerticalScrollBarEnabled = false
            webView.isHorizontalScrollBarEnabled = false
            webView.overScrollMode = View.OVER_SCROLL_NEVER
            webView.setLayerType(
                View.LAYER_TYPE_HARDWARE,
                null
            )
        } catch (e: Throwable) {
            AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
        }
        return webView
    }

    /**
     * Wraps the markup in a minimal document that sets page margin and padding to zero so the
     * creative sits flush in its container. The markup comes after the head element, and the HTML
     * parser places it into an implied body.
     */
    private fun wrapHtml(html: String): String {
        return """
            <!DOCTYPE html>
            <html>
                <head>
                    <style>
                        html, body {
                            margin: 0;
                            padding: 0;
                        }
                    </style>
                </head>
              $html
            </html>
        """.trimIndent()
    }

    /**
     * A new AdsError with code -1 is built on each access.
     */
    private val internalError: AdsError
        get() = AdsError(-1, "Internal Error")

    /**
     * Renders a banner from hbString, a List of at least six Strings: [0] impression URLs and [1]
     * click URLs, both split on "~~~", [2] a deeplink, [3] the mode, [4] a base URL, and [5]
     * markers split on "~~~". Mode "0" treats adUnitId as an image URL, mode "1" treats it as HTML
     * markup.
     */
    private fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adType: AdFormat2,
        listener: CrackleAdViewAdListener,
        onCached: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Double,
        hbString: Any?,
        time: Int,
        key: String
    ) {
        // A non-list or a list shorter than six fails synchronously, before any coroutine starts.
        if (hbString !is List<*> || hbString.size < 6) {
            listener.onAdFailedToLoad(internalError)
            return
        }

        when (hbString[3]) {
            "0" -> {
                // The download and decode run on the Default dispatcher. decodeStream returns null
                // for data it cannot decode, and that becomes a load failure.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
                    try {
                        val imageView = ImageView(context)
                        val source = URL(adUnitId)
                        // use closes the stream even when decoding throws.
                        val bitmap =
                            source.openStream().use { BitmapFactory.decodeStream(it) }

                        if (bitmap == null) {
                            listener.onAdFailedToLoad(internalError)
                            return@launch
                        }

                        // Only setImageBitmap is moved to the main thread; after withContext
                        // returns, onAdSucceeded runs back on the Default dispatcher.
                        withContext(Dispatchers.Main) {
                            imageView.setImageBitmap(bitmap)
                        }
                        onAdSucceeded(context, imageView, adType, listener, onCached, finish, hbValue, hbString, time, key)
                    } catch (e: Throwable) {
                        AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
                        listener.onAdFailedToLoad(internalError)
                    }
                }
            }
            "1" -> {
                // The WebView is created and loaded on the main thread, which WebView requires.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    val webView = try {
                        initializeWebView(context).apply {
                            // An empty hbString[4] becomes a null base URL; a non-String element
                            // throws and is caught below.
                            loadDataWithBaseURL(
                                (hbString[4] as String).ifEmpty { null },
                                wrapHtml(adUnitId),
                                "text/html",
                                "UTF-8",
                                null
                            )
                            // Waits 500 ms after starting the load before the first marker check;
                            // delay suspends the coroutine without blocking the main thread.
                            delay(500)
                        }
                    } catch (e: Throwable) {
                        AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
                        listener.onAdFailedToLoad(internalError)
                        return@launch
                    }

                    try {
                        // Only exceptions thrown synchronously by the first check are caught here;
                        // any retries it schedules run in their own coroutines.
                        checkWebViewContent(context, webView, adType, listener, onCached, finish, hbValue, hbString, time, key)
                    } catch (e: Throwable) {
                        AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
                        listener.onAdFailedToLoad(internalError)
                    }
                }
            }
            else -> {
                // Any other mode, including the "2" used by full-screen ads, fails with a new
                // internal error.
                listener.onAdFailedToLoad(AdsError(-1, "Internal Error"))
            }
        }
    }

    // Polls the rendered HTML until every expected marker is present, giving up after 8 attempts
    private fun checkWebViewContent(
        context: Context,
        webView: WebView,
        adType: AdFormat2,
        listener: CrackleAdViewAdListener,
        onCached: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Double,
        hbString: List<*>,
        time: Int,
        key: String,
        count: Int = 1
    ) {
        // The callback gets the evaluateJavascript result JSON-encoded, so markers are matched
        // against a quoted, escaped string. Counts 1 to 8 schedule a retry, and the check made
        // with count 9 reports noFill, so at most nine checks run, about 500 ms apart.
        try {
            webView.evaluateJavascript("(function() { return document.documentElement.outerHTML; })();"
            ) { html ->
                val htmlContent = html ?: ""
                // An empty hbString[5] splits into one empty marker, which every string contains,
                // so the check passes on the first try.
                val placeholders = (hbString[5] as String).split("~~~")
                for (placeholder in placeholders) {
                    // Only the first missing marker matters; one retry is scheduled and the loop
                    // ends at the return below.
                    if (!htmlContent.contains(placeholder)) {
                        if (count <= 8) {
                            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                                // Each retry waits 500 ms in a fresh main-thread coroutine before
                                // checking the page again.
                                delay(500)
                                checkWebViewContent(context, webView, adType, listener, onCached, finish, hbValue, hbString, time, key, count + 1)
                            }
                        } else {
                            // Running out of retries is reported as AdErrors.noFill, not as the
                            // internal error.
                            listener.onAdFailedToLoad(AdErrors.noFill)
                        }
                        return@evaluateJavascript
                    }
                }

                // Reached only when every marker was found in this check.
                onAdSucceeded(context, webView, adType, listener, onCached, finish, hbValue, hbString, time, key)
            }
        } catch (e: Throwable) {
            // Catches exceptions from the evaluateJavascript call itself; the callback runs later
            // and is outside this try.
            AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
        }
    }

    /**
     * Wraps adView in a container sized for the format, caches that container and reports the load
     * right away. Impression pings, click handling and onCached are wired lazily by a pre-draw
     * listener that waits until the view is visible on screen.
     */
    private fun onAdSucceeded(
        context: Context,
        adView: View,
        adType: AdFormat2,
        listener: CrackleAdViewAdListener,
        onCached: () -> Unit,
        finish: (Double) -> Unit,
        hbValue: Double,
        hbString: List<*>,
        time: Int,
        key: String
    ) {
        try {
            // Sizes are in dp and converted below: a leaderboard format at density 2.0 gives 728 x
            // 2 + 0.5 = 1456 by 90 x 2 + 0.5 = 180 px.
            val adSize = getAdSize(adType)
            val container = FrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    dpToPx(context, adSize.first.toFloat()),
                    dpToPx(context, adSize.second.toFloat()),
                    Gravity.CENTER
                )
                // addView throws if adView already has a parent, so each call needs a view that is
                // not yet attached.
                removeAllViews()
                addView(adView)
            }

            // Runs before every frame of the container's tree until the ad is visible with a
            // non-zero area.
            val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    val location = Rect()
                    // getGlobalVisibleRect returns false while the view is detached or fully off
                    // screen, so nothing fires before the banner is shown.
                    val isVisible = adView.getGlobalVisibleRect(location)
                    if (isVisible && location.height() > 0 && location.width() > 0) {
                        // The listener is removed first so that onCached, the impression pings and
                        // the click setup happen only once per container.
                        container.viewTreeObserver?.removeOnPreDrawListener(this)
                        onCached()

                        // Empty pieces are dropped, so an empty hbString[0] or a trailing "~~~"
                        // sends no request; each remaining URL gets its own ping.
                        val urls = (hbString[0] as String).split("~~~").filter { it.isNotEmpty() }
                        for (url in urls) {
                            firePings(url)
                        }

                        // Clicks are handled only after the first visible frame, because the
                        // listener is set inside this branch. Each click pings every click URL,
                        // opens a non-empty deeplink, and calls onAdClicked even when the intent
                        // fails to start.
                        container.setOnClickListener {
                            val clickUrls = (hbString[1] as String).split("~~~").filter { it.isNotEmpty() }
                            for (url in clickUrls) {
                                firePings(url)
                            }
                            val deeplink = hbString[2] as String
                            if (deeplink.isNotEmpty()) {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                try {
                                    context.startActivity(intent)
                                } catch (e: Throwable) {
                                    AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
                                }
                            }
                            listener.onAdClicked()
                        }
                    }
                    // Returning true lets the current frame draw.
                    return true
                }
            }

            // Registered before the container is attached, so the check cannot pass until the
            // container is drawn.
            container.viewTreeObserver?.addOnPreDrawListener(preDrawListener)

            // A banner CrackleAd carries the bid value and the format's size in dp, for example
            // 300 and 250 for AdFormat2.RB.
            val cracklerAd = CrackleAd(hbValue, adSize.first, adSize.second)

            // Only the container is cached, as a one-element list. A time of 0 or less becomes 55,
            // so time = 0 caches with 55.
            AdController.cacheAd(
                context.applicationContext,
                name,
                adType,
                listOf(container),
                if (time > 0) time else 55,
                key,
                cracklerAd,
                ""
            )

            // Success is reported before the banner is shown: hbValue 800.0 passes 0.8 to finish
            // and 800.0 to onAdLoaded.
            finish.invoke(hbValue / 1000)
            listener.onAdLoaded(hbValue)
        } catch (e: Throwable) {
            AdController.reportSspException(e.stackTraceToString(), "ssp=s13&av=1.1.6.1")
        }
    }

    /**
     * Sends one GET to url on the Default dispatcher. Callers don't wait for it, and the response
     * is discarded.
     */
    private fun firePings(url: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            try {
                ApiClient.request(url, "GET", null, null, null)
            } catch (e: Throwable) {
                // Ping failures are ignored
            }
        }
    }

    /**
     * Maps a format to its size in dp: 320x50 for B and U, 320x100 for LB and LU, 300x250 for RB
     * and RU, 728x90 for LeB and LeU, and 320x50 for anything else. B, U, LB and LU are matched by
     * type, while RB, RU, LeB and LeU are matched by equality.
     */
    private fun getAdSize(adType: AdFormat2): Pair<Int, Int> {
        return when (adType) {
            is AdFormat2.B, is AdFormat2.U -> {
                Pair(320, 50)
            }
            is AdFormat2.LB, is AdFormat2.LU -> {
                Pair(320, 100)
            }
            AdFormat2.RB, AdFormat2.RU -> {
                Pair(300, 250)
            }
            AdFormat2.LeB, AdFormat2.LeU -> {
                Pair(728, 90)
            }
            else -> Pair(320, 50)
        }
    }

}
