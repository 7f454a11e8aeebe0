/*
 * Adapts the Google Mobile Ads SDK to the core's SSP interface. It builds requests from a floor
 * price and a keyword bundle, loads app-open, interstitial, native, rewarded,
 * rewarded-interstitial and multi-format native ads, and hands each loaded ad to cacheLoadedAd.
 * Later it shows the cached object by checking its runtime type. Loads start on the main
 * dispatcher of the process lifecycle scope and report back through the core's listener types, and
 * the show methods bind full-screen callbacks to those same listeners. Native ads are wrapped in
 * CrackleNativeAd and rendered either from a binder layout or from views the caller supplies. The
 * consent value from init lives in shared companion state and is read by every request built here;
 * caught exceptions go to SdkCore.reportSspException.
 */
package tech.jalvalor.s14

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import one.cricket.app.R
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SettingsSnapshot
import tech.jalvalor.core_sdk.core.InAppListener
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.core_sdk.ssp.cacheLoadedAd

/**
 * Apart from the companion's consent flag this class keeps no state. instance is the shared
 * object, but the public constructor allows more, and all of them read the same flag.
 */
class GoogleMobileAdsSsp : SSP {

    companion object {
        /**
         * Consent copied from the settings in init, and null until init runs. Only an explicit
         * false makes buildAdRequest add npa=1, so null and true both leave the adapter extras
         * without it.
         */
        private var npaFlag: Boolean? = null

        /**
         * Creating the instance does no SDK setup; that happens in init.
         */
        val instance = GoogleMobileAdsSsp()
    }

    /**
     * Turns a floor and a keyword bundle into one request. Each step runs in its own runCatching,
     * so a failing step is reported and the later steps still run. A step that fails midway keeps
     * whatever it had already added to the builder. A non-empty collapsible travels in the adapter
     * network extras.
     */
    internal fun buildAdRequest(price: Double, extras: Bundle, collapsible: String = ""): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder()
        
        runCatching {
            // The floor is in currency units and is sent in cents. The tiny subtraction keeps
            // float noise from rounding up: a product landing a hair above a whole number, such as
            // 123.0000000001, would ceil to 124 without it and gives 123 with it, while 0.015
            // becomes 1.5 and still ceils to 2.
            val priceInCents = price * 100
            ceil(priceInCents - 0.000000001).toInt().apply {
                // A zero floor gives ceil(-0.000000001), which is 0, so no ct key is sent. A floor
                // of 0.004 still becomes 1 because ceil rounds up.
                if (this != 0) {
                    builder.addCustomTargeting("ct", this.toString())
                }
            }
            // Every other bundle key with a String value becomes a custom targeting pair.
            // getString yields null for a non-String value, and those keys are skipped. The two
            // excluded keys are applied below through their own setters.
            extras.keySet().forEach { key ->
                if (key != "request_agent" && key != "content_url") {
                    extras.getString(key)?.let { value ->
                        builder.addCustomTargeting(key, value)
                    }
                }
            }
        }.onFailure { t ->
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }
        
        runCatching {
            // An empty string here, and in the next two steps, is skipped, so the builder keeps
            // its default for that field.
            extras.getString("content_url")?.let { contentUrl ->
                if (contentUrl.isNotEmpty()) {
                    builder.setContentUrl(contentUrl)
                }
            }
        }.onFailure { t ->
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }
        
        runCatching {
            extras.getString("request_agent")?.let { requestAgent ->
                if (requestAgent.isNotEmpty()) {
                    builder.setRequestAgent(requestAgent)
                }
            }
        }.onFailure { t ->
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }
        
        runCatching {
            // The String under key x is sent as the publisher provided ID.
            extras.getString("x")?.let { publisherProvidedId ->
                if (publisherProvidedId.isNotEmpty()) {
                    builder.setPublisherProvidedId(publisherProvidedId)
                }
            }
        }.onFailure { t ->
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }
        
        runCatching {
            // The adapter extras bundle is attached even when it is empty, so npa and collapsible
            // both reach the AdMob adapter through this one bundle.
            val adapterExtras = Bundle()
            if (npaFlag != null && npaFlag != true) {
                adapterExtras.putString("npa", "1")
            }
            if (collapsible.isNotEmpty()) {
                adapterExtras.putString("collapsible", collapsible)
            }
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, adapterExtras)
        }.onFailure { t ->
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }
        
        // build is called outside any runCatching, so an exception here reaches the caller.
        return builder.build()
    }

    /**
     * Network label for this adapter. It is also stamped into each wrapped native ad and passed to
     * SdkCore.showFullScreenAd.
     */
    override val name: String
        get() {
            return "14"
        }

    /**
     * Stores consent first, so requests built after this call see it. Then MobileAds.initialize
     * runs on an IO coroutine in the process-wide lifecycle scope. callback runs on that same
     * background coroutine once initialize returns, not on the main thread, and if initialize
     * throws, callback is never reached.
     */
    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: SettingsSnapshot,
        callback: () -> Unit
    ) {
        npaFlag = crackleInitializationInfo.consent

        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            MobileAds.initialize(context)

            callback()
        }
    }

    /**
     * The load is launched on the main dispatcher, so this method returns before any result.
     * Listener calls come later from the SDK's load callback. floor is both the targeting price in
     * the request and the value reported to onAdLoaded.
     */
    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        adReady: () -> Unit,
        onAdData: (Double) -> Unit,
        floor: Double,
        adFormat: Any,
        keywords: Bundle,
        adIndex: Int,
        collapsible: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            AppOpenAd.load(
                context,
                adUnitId,
                buildAdRequest(floor, keywords, collapsible),
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    // The loaded ad is cached with the core, then the listener gets the price;
                    // adReady is not called in this path.
                    override fun onAdLoaded(ad: AppOpenAd) {
                        cacheLoadedAd(context, AdFormat2.AO, ad, adIndex, adUnitId, floor, collapsible, onAdData)
                        crackleAdListener.onAdLoaded(floor)
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        crackleAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
                    }
                })
        }
    }

    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        adReady: () -> Unit,
        onAdData: (Double) -> Unit,
        floor: Double,
        adFormat: Any,
        keywords: Bundle,
        adIndex: Int,
        collapsible: String,
        imageCount: String
    ) {
        // collapsible carries the full-screen native ad unit, as GoogleAdManagerSsp's label does.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // The qualified name calls the package-level function rather than this member.
            // adUnitId fills two of its argument slots, and this adapter is passed as the owner.
            tech.jalvalor.s14.loadInterstitialAd(adUnitId, floor, context, this@GoogleMobileAdsSsp, crackleAdListener, adIndex, adUnitId, keywords, collapsible, adReady, onAdData)
        }
    }

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        adReady: () -> Unit,
        onAdData: (Double) -> Unit,
        floor: Double,
        adFormat2: Any,
        keywords: Bundle,
        adIndex: Int,
        useSa: Boolean,
        collapsible: String,
        imageCount: String
    ) {
        // no-op
    }

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        adReady: () -> Unit,
        onAdData: (Double) -> Unit,
        floor: Double,
        adFormat: Any,
        keywords: Bundle,
        adIndex: Int,
        collapsible: String,
        imageCount: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Hands off to the package-level loadNativeAd on the main thread, with this adapter as
            // the owner; adUnitId fills three of its arguments.
            tech.jalvalor.s14.loadNativeAd(adUnitId, floor, context, adUnitId, this@GoogleMobileAdsSsp, crackleAdViewAdListener, adIndex, adUnitId, keywords, adReady, onAdData)
        }
    }

    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        adReady: () -> Unit,
        onAdData: (Double) -> Unit,
        floor: Double,
        adFormat: Any,
        uuid: String,
        keywords: Bundle,
        adIndex: Int,
        sid: String,
        imageCount: String
    ) {
        // One request, so RewardedLoadCallback's shared counters start at one pending and none loaded.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // collapsible is not sent here, because buildAdRequest runs with its empty default.
            RewardedAd.load(context, adUnitId, buildAdRequest(floor, keywords),
                RewardedLoadCallback(context, AtomicInteger(1), AtomicBoolean(false), crackleAdListener, floor, this@GoogleMobileAdsSsp, adIndex, adUnitId, onAdData))
        }
    }

    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        adReady: () -> Unit,
        onAdData: (Double) -> Unit,
        floor: Double,
        adFormat2: Any,
        uuid: String,
        keywords: Bundle,
        adIndex: Int,
        sid: String,
        imageCount: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Same shape as the app-open load, but sid takes the slot where app open passes
            // collapsible, and the request carries no collapsible extra. adReady is not called on
            // this path either.
            RewardedInterstitialAd.load(
                context,
                adUnitId,
                buildAdRequest(floor, keywords),
                object : RewardedInterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedInterstitialAd) {
                        cacheLoadedAd(context, AdFormat2.RI, ad, adIndex, adUnitId, floor, sid, onAdData)
                        crackleAdListener.onAdLoaded(floor)
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        crackleAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
                    }
                })
        }
    }

    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        adReady: () -> Unit,
        onAdData: (Double) -> Unit,
        floor: Double,
        adFormat2: Any,
        keywords: Bundle,
        adIndex: Int,
        useSa: Boolean,
        imageCount: String,
        sid: String,
        collapsible: String
    ) {
        // Loads one native ad through AdLoader for a list of formats. On success the ad is
        // wrapped, cached under the first listed format, and then onAdLoaded and adReady fire in
        // that order. A failure goes to onAdFailedToLoad. useSa and imageCount are not read.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            val adLoader =
                AdLoader.Builder(context, adUnitId).apply {
                        val adOptions: NativeAdOptions = NativeAdOptions.Builder()
                            .apply imageOrientation@{
                                adFormat.find {
                                    it is AdFormat2.U || it is AdFormat2.AU || it is AdFormat2.LU || it is AdFormat2.LeU || it is AdFormat2.CU || it is AdFormat2.RU
                                }?.let {
                                    // Inside the labeled apply, this@imageOrientation is the
                                    // NativeAdOptions.Builder. find stops at the first match, so
                                    // one or several unified formats set multiple images the same
                                    // way; with none of them, the options keep their defaults.
                                    this@imageOrientation.setRequestMultipleImages(true)
                                }
                            }
                            .build()
                    this.withNativeAdOptions(adOptions)
                }
                .forNativeAd {
                    // The raw NativeAd is wrapped and cached with the core; only the wrapper
                    // leaves this class.
                    cacheLoadedAd(context, adFormat.firstOrNull() ?: AdFormat2.N, it.toNativeAd(context), adIndex, adUnitId, floor, sid, onAdData)
                    crackleAdViewAdListener.onAdLoaded(floor)

                    // adReady runs only after the ad is cached and onAdLoaded has fired. An empty
                    // format list caches the ad under AdFormat2.N.
                    adReady()
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        crackleAdViewAdListener.onAdFailedToLoad(AdsError(error.code, error.message))
                    }
                })
                .build()
            // The request is built after the loader, and the same collapsible value goes into the
            // adapter extras.
            val request = buildAdRequest(floor, keywords, collapsible)
            adLoader.loadAd(request)
        }
    }

    override fun canPassKeyValueInReporting(): Boolean {
        return true
    }

    /**
     * Does nothing and never calls crackleInAppListener; isBidSupported reports false.
     */
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat2,
        floor: Double,
        sessionId: String,
        isBidRequest: Boolean,
        bList: String,
        crackleInAppListener: InAppListener
    ) {

    }

    /**
     * The floor reaches the request as the ct targeting value in cents.
     */
    override fun canSetFloorPrice(): Boolean {
        return true
    }

    /**
     * Only a NativeAd is destroyed, and any other object is ignored. The destroy runs later on the
     * main thread, after this method has returned.
     */
    override fun destroyBannerAd(bannerAd: Any) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            (bannerAd as? NativeAd)?.let { nativeAd ->
                nativeAd.destroy()
            }
        }
    }

    /**
     * Unlike destroyBannerAd, this destroys on the calling thread. A wrapper whose ad is not a
     * NativeAd is left alone.
     */
    override fun destroyNativeAd(ad: CrackleNativeAd) {
        runCatching {
            ad.ad.let {
                if (it is NativeAd) {
                    it.destroy()
                }
            }
        }.onFailure { t ->
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }
    }

    override fun isAdAttributionEnabled(): Boolean {
        return false
    }

    override fun isAppOpenSupported(): Boolean {
        return true
    }

    override fun isBannerAdSupported(adFormat: AdFormat2): Boolean {
        return true
    }

    override fun isBidSupported(): Boolean {
        return false
    }

    /**
     * Loaded ads are handed to cacheLoadedAd rather than shown at once.
     */
    override fun isCachingSupported(): Boolean {
        return true
    }

    /**
     * Full-screen native is served by the CrackleNativeAd branches of the show methods.
     */
    override fun isFSNSupported(): Boolean {
        return true
    }

    override fun isInterstitialSupported(): Boolean {
        return true
    }

    override fun isNativeAdSupported(): Boolean {
        return true
    }

    override fun isRewardedInterstitialSupported(): Boolean {
        return true
    }

    override fun isRewardedSupported(): Boolean {
        return true
    }

    override fun registerWebView(webView: WebView) {
        MobileAds.registerWebView(webView)
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onDismissed: () -> Unit,
        cusStates: (Double) -> Unit
    ) {
        // Accepts only an AppOpenAd. The callback is set and show is called in one UI-thread
        // block, so events from this show reach the listener, and onDismissed runs after
        // onAdDismissed. Any other object is reported by its string form, and that case and any
        // caught exception both end in onAdFailedToShow with code -1.
        runCatching {
            (ad as? AppOpenAd)?.apply {
                // When this is called on the UI thread, runOnUiThread runs the block at once, and
                // its exceptions reach runCatching. From another thread the block is posted, and a
                // later exception is not caught here.
                activity.runOnUiThread {
                    setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            crackleAdListener.onAdClicked()
                        }

                        override fun onAdDismissedFullScreenContent() {
                            crackleAdListener.onAdDismissed()

                            onDismissed()
                        }

                        override fun onAdFailedToShowFullScreenContent(error: AdError) {
                            crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
                        }

                        override fun onAdImpression() {
                            crackleAdListener.onAdImpression()
                        }

                        override fun onAdShowedFullScreenContent() {
                            crackleAdListener.onAdDisplayed()
                        }
                    })
                    show(activity)
                }
                // runCatching is inline, so this return leaves showAppOpenAd itself and skips the
                // internal-error call at the end, even though show may not have run yet.
                return
            }
            SdkCore.reportSspException(
                "adAppOpen=" + ad,
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }.onFailure { t ->
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }
        // Reached only when the ad had the wrong type or something above threw.
        crackleAdListener.onAdFailedToShow(AdsError(-1, "Internal Error"))
    }

    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onDismissed: () -> Unit,
        cusStates: (Double) -> Unit,
        adIndex: Int
    ) {
        // Dispatches on the runtime type of the cached object. An AdManagerInterstitialAd is shown
        // directly. A CrackleNativeAd is rendered by showNativeAd into native_ad_layout and passed
        // to SdkCore.showFullScreenAd with no reward listener. Both cases return before the
        // trailing internal-error call, which only the else branch or an exception reaches.
        runCatching {
            when (ad) {
                is AdManagerInterstitialAd -> {
                    activity.runOnUiThread {
                        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {   
                            override fun onAdClicked() {
                                crackleAdListener.onAdClicked()
                            }

                            override fun onAdDismissedFullScreenContent() {
                                crackleAdListener.onAdDismissed()

                                onDismissed()
                            }

                            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
                            }

                            override fun onAdImpression() {
                                crackleAdListener.onAdImpression()
                            }

                            override fun onAdShowedFullScreenContent() {
                                crackleAdListener.onAdDisplayed()
                            }
                        })
                        ad.show(activity)
                    }
                    return
                }
                is CrackleNativeAd -> {
                    // The native view is inflated with the application context, not the activity.
                    // If showNativeAd cannot render, it returns an empty FrameLayout, and that is
                    // what gets shown.
                    SdkCore.showFullScreenAd(
                        activity,
                        showNativeAd(
                            activity.applicationContext,
                            ad,
                            CrackleNativeAdViewBinder.Builder(R.layout.native_ad_layout)
                                .setHeadlineTextViewId(R.id.headline)
                                .setBodyTextViewId(R.id.body)
                                .setAdvertiserTextViewId(R.id.advertiser)
                                .setIconImageViewId(R.id.icon)
                                .setMediaContentViewGroupId(R.id.media_content)
                                .setStarRatingContentViewGroupId(R.id.star_rating)
                                .setCallToActionButtonId(R.id.call_to_action)
                                .build()
                        ),
                        crackleAdListener,
                        adIndex,
                        ad,
                        name,
                        null
                    )
                    return
                }
                else -> {
                    SdkCore.reportSspException(
                        "adInterstitial=" + ad,
                        "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
                    )
                }
            }

        }.onFailure { t ->
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }
        crackleAdListener.onAdFailedToShow(AdsError(-1, "Internal Error"))
    }

    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        iconView: View?,
        container: ViewGroup,
        customMediaView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        // MediaView that measures and lays itself out again after each layout request,
        // for parents that would not size a video view on their own
        class AutoMeasuringMediaView(context: Context) : MediaView(context) {
            /**
             * The post runs after the current layout pass and reuses the view's present size, so a
             * view that is still 0 by 0 is measured and laid out as 0 by 0.
             */
            override fun requestLayout() {
                super.requestLayout()
                post {
                    measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                    )
                    layout(left, top, right, bottom)
                }
            }
        }

        // Wraps caller-built views in a NativeAdView. With an iconView, the asset views are taken
        // by position from clickableViews and the result is returned unattached. Without one,
        // views are picked by their Int tag. When the custom media view already sits in a parent,
        // the NativeAdView takes its place inside that parent. A wrapper without a NativeAd, or
        // any exception, yields an empty FrameLayout.
        runCatching {
            ad.ad.let { nativeAd ->
                if (nativeAd is NativeAd) {
                    val nativeAdView = NativeAdView(container.context)
                    // A local copy of the parameter, so the media view can be replaced by an
                    // AutoMeasuringMediaView further down.
                    var customMediaView = customMediaView
                    // The elvis branch runs only when iconView is null. This let ends in
                    // setNativeAd, which returns Unit, so it never yields null.
                    iconView?.let { iconS ->
                        nativeAdView.addView(iconS)
                        // clickableViews must hold at least five views in the order icon,
                        // headline, advertiser, body, call to action. Fewer throws
                        // IndexOutOfBoundsException, which is reported, and an empty FrameLayout
                        // is returned. Only iconView is added as a child; the listed views are
                        // only registered.
                        nativeAdView.iconView = clickableViews[0]
                        nativeAdView.headlineView = clickableViews[1]
                        nativeAdView.advertiserView = clickableViews[2]
                        nativeAdView.bodyView = clickableViews[3]
                        nativeAdView.callToActionView = clickableViews[4]
                        // A custom media view that is neither a MediaView nor an ImageView is not
                        // registered.
                        customMediaView?.let {
                            when (it) {
                                is MediaView -> {
                                    nativeAdView.mediaView = it
                                }
                                is ImageView -> {
                                    nativeAdView.imageView = it
                                }
                            }
                        }
                        nativeAdView.setNativeAd(nativeAd)
                    }?:run {
                        // view tags: 1 headline, 3 icon, 4 body, 5 call to action, 8 advertiser
                        clickableViews.forEach {
                            // Views without a tag are skipped. A tag that is not an Int throws
                            // ClassCastException and ends in the empty FrameLayout fallback. Int
                            // tags other than the five handled below are ignored.
                            val tag = it.tag ?: return@forEach
                            when (tag as Int) {
                                1 -> {
                                    nativeAdView.headlineView = it
                                }
                                8 -> {
                                    nativeAdView.advertiserView = it
                                }
                                3 -> {
                                    nativeAdView.iconView = it
                                }
                                4 -> {
                                    nativeAdView.bodyView = it
                                }
                                5 -> {
                                    nativeAdView.callToActionView = it
                                }
                            }
                        }
                        customMediaView?.let {
                            // Only a media view that already has a ViewGroup parent is moved. A
                            // detached one falls through to the plain setNativeAd at the end, and
                            // the NativeAdView is returned unattached.
                            if (it.parent != null && it.parent is ViewGroup) {
                                val parentCusMediaView = it.parent as ViewGroup
                                parentCusMediaView.removeView(it)
                                // When the former parent is neither a RelativeLayout nor a
                                // FrameLayout and the view is a MediaView with video, it is
                                // replaced by an AutoMeasuringMediaView bound to the ad's own
                                // mediaContent. A video MediaView inside a LinearLayout is
                                // swapped. The same view inside a FrameLayout, or an ImageView
                                // anywhere, is kept.
                                if (!(parentCusMediaView is RelativeLayout || parentCusMediaView is FrameLayout)
                                    && it is MediaView && it.mediaContent?.hasVideoContent() == true
                                ) {
                                    customMediaView = AutoMeasuringMediaView(container.context).also { media ->
                                        media.mediaContent = nativeAd.mediaContent
                                    }
                                }
                                // The media view fills the NativeAdView, and it is registered as
                                // the media or image view only after it has been added.
                                nativeAdView.addView(
                                    customMediaView,
                                    ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                                )
                                customMediaView?.let { mediaContentView ->
                                    when (mediaContentView) {
                                        is MediaView -> {
                                            nativeAdView.mediaView = mediaContentView
                                        }
                                        is ImageView -> {
                                            nativeAdView.imageView = mediaContentView
                                        }
                                    }
                                }
                                // setNativeAd runs after all asset views have been assigned.
                                nativeAdView.setNativeAd(nativeAd)
                                val layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                // A RelativeLayout or FrameLayout parent receives the NativeAdView
                                // with MATCH_PARENT params. Any other parent gets it measured and
                                // laid out by hand to the parent's current width and height, then
                                // added with that parent's default params. A parent that has not
                                // been laid out yet gives a 0 by 0 view.
                                if (parentCusMediaView is RelativeLayout
                                    || parentCusMediaView is FrameLayout
                                ) {
                                    parentCusMediaView.addView(nativeAdView, layoutParams)
                                } else {
                                    nativeAdView.measure(
                                        View.MeasureSpec.makeMeasureSpec(
                                            parentCusMediaView.width,
                                            View.MeasureSpec.EXACTLY
                                        ),
                                        View.MeasureSpec.makeMeasureSpec(
                                            parentCusMediaView.height,
                                            View.MeasureSpec.EXACTLY
                                        )
                                    )
                                    nativeAdView.layout(
                                        0,
                                        0,
                                        parentCusMediaView.width,
                                        parentCusMediaView.height
                                    )
                                    parentCusMediaView.addView(nativeAdView)
                                }
                                // Early return. The NativeAdView now lives in the media view's old
                                // parent, so the caller gets a view that is already attached.
                                return nativeAdView
                            }
                        }
                        nativeAdView.setNativeAd(nativeAd)
                    }
                    // Returned without a parent. setNativeAd has run here in either branch.
                    return nativeAdView
                }
            }
        }.onFailure { t ->
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }
        // Fallback for a wrapper without a NativeAd or for a caught exception. It uses the given
        // context, not the container's.
        return FrameLayout(context)
    }

    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        // Inflates the binder's layout and fills each asset slot from the NativeAd. A binder id of
        // -1 skips that slot. An asset the ad lacks leaves its view INVISIBLE, so the slot keeps
        // its space. Each slot has its own try, so a missing view id (the !! throws) is reported
        // and the other slots are still bound.
        runCatching {
            ad.ad.let { nativeAd ->
                if (nativeAd is NativeAd) {
                    val nativeAdView = NativeAdView(context)
                    // Created up front but added only if the ad has media content.
                    val mediaView = MediaView(context)
                    // Inflated with a null root, so the root's own layout_width and layout_height
                    // are not applied as layout params.
                    val adView: View =
                        LayoutInflater.from(context)
                            .inflate(crackleNativeAdViewBinder.layoutResourceId, null)
                    try {
                        if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                            adView.findViewById<TextView>(crackleNativeAdViewBinder.headlineTextViewId)!!
                                .let {
                                    if (nativeAd.headline != null) {
                                        it.text = nativeAd.headline
                                        nativeAdView.headlineView = it
                                    } else {
                                        it.visibility = View.INVISIBLE
                                    }
                                }
                        }
                    } catch (t: Throwable) {
                        SdkCore.reportSspException(
                            t.stackTraceToString(),
                            "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
                        )
                    }
                    try {
                        if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                            adView.findViewById<View>(crackleNativeAdViewBinder.callToActionButtonId)!!
                                .let {
                                    // A call-to-action view that is not a TextView, such as a
                                    // custom layout, is registered without setting any text. A
                                    // TextView, and so also a Button, gets the text as well. With
                                    // no call to action the view is hidden either way.
                                    if ((it !is TextView) && (nativeAd.callToAction!=null)) {
                                        nativeAdView.callToActionView = it
                                    } else if ((it is TextView) && (nativeAd.callToAction!=null)) {
                                        it.text = nativeAd.callToAction
                                        nativeAdView.callToActionView = it
                                    } else {
                                        it.visibility = View.INVISIBLE
                                    }
                                }
                        }
                    } catch (t: Throwable) {
                        SdkCore.reportSspException(
                            t.stackTraceToString(),
                            "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
                        )
                    }
                    try {
                        if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                            adView.findViewById<ViewGroup>(crackleNativeAdViewBinder.mediaContentViewGroupId)!!
                                .let {
                                    if (nativeAd.mediaContent != null) {
                                        mediaView.mediaContent = nativeAd.mediaContent
                                        // The MediaView goes inside the binder's container, not
                                        // directly into nativeAdView.
                                        it?.addView(mediaView)
                                        nativeAdView.mediaView = mediaView
                                    } else {
                                        it.visibility = View.INVISIBLE
                                    }
                                }
                        }
                    } catch (t: Throwable) {
                        SdkCore.reportSspException(
                            t.stackTraceToString(),
                            "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
                        )
                    }
                    try {
                        if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                            adView.findViewById<TextView>(crackleNativeAdViewBinder.bodyTextViewId)!!
                                .let {
                                    if (nativeAd.body != null) {
                                        it.text = nativeAd.body
                                        nativeAdView.bodyView = it
                                    } else {
                                        it.visibility = View.INVISIBLE
                                    }
                                }
                        }
                    } catch (t: Throwable) {
                        SdkCore.reportSspException(
                            t.stackTraceToString(),
                            "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
                        )
                    }
                    try {
                        if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                            adView.findViewById<ImageView>(crackleNativeAdViewBinder.iconImageViewId)!!
                                .let {
                                    if (nativeAd.icon != null) {
                                        // The icon's drawable is used directly; the icon URI is
                                        // not loaded here.
                                        it.setImageDrawable(nativeAd.icon?.drawable)
                                        nativeAdView.iconView = it
                                    } else {
                                        it.visibility = View.INVISIBLE
                                    }
                                }
                        }
                    } catch (t: Throwable) {
                        SdkCore.reportSspException(
                            t.stackTraceToString(),
                            "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
                        )
                    }
                    // Checked apart from the view lookup, so a binder without a rating slot or an
                    // ad without a rating skips the whole rating block.
                    val hasStarRating = try {
                        crackleNativeAdViewBinder.starRatingContentViewGroupId != -1 && nativeAd.starRating != null
                    } catch (t: Throwable) {
                        SdkCore.reportSspException(
                            t.stackTraceToString(),
                            "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
                        )
                        false
                    }
                    if (hasStarRating) {
                        // Errors inside this block are swallowed without a report.
                        runCatching {
                            val ratingContainer: ViewGroup =
                                adView.findViewById<ViewGroup>(crackleNativeAdViewBinder.starRatingContentViewGroupId)!!
                            val starRating = nativeAd.starRating
                            if (starRating != null) {
                                val rating = starRating.toDouble().toFloat()
                                // A rating of 4.0 or lower hides the container and leaves
                                // starRatingView unset. At 4.0 the container is hidden, while 4.5
                                // adds a five-star RatingBar showing 4.5. The container is
                                // registered, not the RatingBar.
                                if (rating <= 4.0f) {
                                    ratingContainer.visibility = View.INVISIBLE
                                } else {
                                    ratingContainer.visibility = View.VISIBLE
                                    ratingContainer.addView(RatingBar(context).apply {
                                        this.numStars = 5
                                        this.rating = rating
                                    })
                                    nativeAdView.starRatingView = ratingContainer
                                }
                            } else {
                                ratingContainer.visibility = View.INVISIBLE
                            }
                        }.onFailure { }
                    }
                    try {
                        if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                            adView.findViewById<TextView>(crackleNativeAdViewBinder.advertiserTextViewId)!!
                                .let {
                                    // One view serves both assets, and store wins. A non-empty
                                    // store fills it and registers it as storeView. Otherwise a
                                    // non-empty advertiser fills it as advertiserView. If both are
                                    // null or empty, the view is hidden.
                                    if (nativeAd.store.isNullOrEmpty()) {
                                        if (nativeAd.advertiser.isNullOrEmpty()) {
                                            it.visibility = View.INVISIBLE
                                        } else {
                                            it.text = nativeAd.advertiser
                                            nativeAdView.advertiserView = it
                                        }
                                    } else {
                                        it.text = nativeAd.store
                                        nativeAdView.storeView = it
                                    }
                                }
                        }
                    } catch (t: Throwable) {
                        SdkCore.reportSspException(
                            t.stackTraceToString(),
                            "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
                        )
                    }
                    // Asset views are assigned before setNativeAd. removeAllViews before addView
                    // leaves the inflated layout as the only child.
                    nativeAdView.setNativeAd(nativeAd)
                    nativeAdView.removeAllViews()
                    nativeAdView.addView(adView)
                    return nativeAdView
                }
            }
            // Reached when the wrapper holds no NativeAd; the empty FrameLayout below is returned.
            SdkCore.reportSspException(
                "adNative=" + ad,
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }.onFailure { t ->
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }
        return FrameLayout(context)
    }

    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onDismissed: () -> Unit,
        cusStates: (Double) -> Unit,
        adIndex: Int
    ) {
        // Same dispatch as showInterstitialAd, with a RewardedAd branch first. The reward callback
        // turns each RewardItem's amount and type into a CrackleReward. An AdManagerInterstitialAd
        // is also shown here but has no reward callback, so crackleUserRewardListener is never
        // called for it. For a CrackleNativeAd the reward listener is handed to
        // SdkCore.showFullScreenAd.
        runCatching {
            when (ad) {
                is RewardedAd -> {
                    activity.runOnUiThread {
                        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdClicked() {
                                crackleAdListener.onAdClicked()
                            }

                            override fun onAdDismissedFullScreenContent() {
                                crackleAdListener.onAdDismissed()

                                onDismissed()
                            }

                            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
                            }

                            override fun onAdImpression() {
                                crackleAdListener.onAdImpression()
                            }

                            override fun onAdShowedFullScreenContent() {
                                crackleAdListener.onAdDisplayed()
                            }
                        })
                        // The full-screen callback is set just before this, so events from this
                        // show reach the listener.
                        ad.show(activity) { rewardItem ->
                            crackleUserRewardListener.onUserRewarded(CrackleReward(rewardItem.amount, rewardItem.type))
                        }
                    }
                    return
                }
                is AdManagerInterstitialAd -> {
                    activity.runOnUiThread {
                        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdClicked() {
                                crackleAdListener.onAdClicked()
                            }

                            override fun onAdDismissedFullScreenContent() {
                                crackleAdListener.onAdDismissed()

                                onDismissed()
                            }

                            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
                            }

                            override fun onAdImpression() {
                                crackleAdListener.onAdImpression()
                            }

                            override fun onAdShowedFullScreenContent() {
                                crackleAdListener.onAdDisplayed()
                            }
                        })
                        ad.show(activity)
                    }
                    return
                }
                is CrackleNativeAd -> {
                    SdkCore.showFullScreenAd(
                        activity,
                        showNativeAd(
                            activity.applicationContext,
                            ad,
                            CrackleNativeAdViewBinder.Builder(R.layout.native_ad_layout)
                                .setHeadlineTextViewId(R.id.headline)
                                .setBodyTextViewId(R.id.body)
                                .setAdvertiserTextViewId(R.id.advertiser)
                                .setIconImageViewId(R.id.icon)
                                .setMediaContentViewGroupId(R.id.media_content)
                                .setStarRatingContentViewGroupId(R.id.star_rating)
                                .setCallToActionButtonId(R.id.call_to_action)
                                .build()
                        ),
                        crackleAdListener,
                        adIndex,
                        ad,
                        name,
                        crackleUserRewardListener
                    )
                    return
                }
            else -> {
                SdkCore.reportSspException(
                    "adRewarded=" + ad,
                    "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
                )
                }
            }

        }.onFailure { t ->
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }
        crackleAdListener.onAdFailedToShow(AdsError(-1, "Internal Error"))
    }

    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onDismissed: () -> Unit,
        cusStates: (Double) -> Unit,
        adIndex: Int
    ) {
        // Mirrors showRewardedAd with a RewardedInterstitialAd in the first branch. The
        // AdManagerInterstitialAd branch, the CrackleNativeAd branch and the internal-error
        // fallback behave the same.
        runCatching {
            when (ad) {
                is RewardedInterstitialAd -> {
                    activity.runOnUiThread {
                        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdClicked() {
                                crackleAdListener.onAdClicked()
                            }

                            override fun onAdDismissedFullScreenContent() {
                                crackleAdListener.onAdDismissed()

                                onDismissed()
                            }

                            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
                            }

                            override fun onAdImpression() {
                                crackleAdListener.onAdImpression()
                            }

                            override fun onAdShowedFullScreenContent() {
                                crackleAdListener.onAdDisplayed()
                            }
                        })
                        ad.show(activity) { rewardItem ->
                            crackleUserRewardListener.onUserRewarded(CrackleReward(rewardItem.amount, rewardItem.type))
                        }
                    }
                    return
                }
                is AdManagerInterstitialAd -> {
                    activity.runOnUiThread {
                        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdClicked() {
                                crackleAdListener.onAdClicked()
                            }

                            override fun onAdDismissedFullScreenContent() {
                                crackleAdListener.onAdDismissed()

                                onDismissed()
                            }

                            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
                            }

                            override fun onAdImpression() {
                                crackleAdListener.onAdImpression()
                            }

                            override fun onAdShowedFullScreenContent() {
                                crackleAdListener.onAdDisplayed()
                            }
                        })
                        ad.show(activity)
                    }
                    return
                }
                is CrackleNativeAd -> {
                    SdkCore.showFullScreenAd(
                        activity,
                        showNativeAd(
                            activity.applicationContext,
                            ad,
                            CrackleNativeAdViewBinder.Builder(R.layout.native_ad_layout)
                                .setHeadlineTextViewId(R.id.headline)
                                .setBodyTextViewId(R.id.body)
                                .setAdvertiserTextViewId(R.id.advertiser)
                                .setIconImageViewId(R.id.icon)
                                .setMediaContentViewGroupId(R.id.media_content)
                                .setStarRatingContentViewGroupId(R.id.star_rating)
                                .setCallToActionButtonId(R.id.call_to_action)
                                .build()
                        ),
                        crackleAdListener,
                        adIndex,
                        ad,
                        name,
                        crackleUserRewardListener
                    )
                    return
                }
            else -> {
                SdkCore.reportSspException(
                    "adRewardedInterstitial=" + ad,
                    "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
                )
                }
            }

        }.onFailure { t ->
            SdkCore.reportSspException(
                t.stackTraceToString(),
                "ssp=s14&core=1.1.6&sv=" + MobileAds.getVersion() + "&av=1.1.6.0"
            )
        }
        crackleAdListener.onAdFailedToShow(AdsError(-1, "Internal Error"))
    }

    /**
     * Exposes the private toNativeAd to other code in the module.
     */
    internal fun wrapNativeAd(ad: NativeAd, context: Context): CrackleNativeAd = ad.toNativeAd(context)

    /**
     * Same code and message as the fallback passed to onAdFailedToShow in the show methods.
     */
    internal fun internalError() = AdsError(-1, "Internal Error")

    /**
     * Copies the text assets into a CrackleNativeAd and passes the NativeAd itself as the first
     * argument; the show and destroy methods here read ad.ad and expect a NativeAd. Only the first
     * image is taken, as both URI and drawable, and it is null when images is empty. media is a
     * fresh MediaView bound to the ad's mediaContent, and isVideoContent is null when there is no
     * media content.
     */
    private fun NativeAd.toNativeAd(context: Context): CrackleNativeAd {
        return CrackleNativeAd(
            this,
            name,
            headline = this.headline,
            body = this.body,
            callToAction = this.callToAction,
            starRating = this.starRating,
            store = this.store,
            advertiser = this.advertiser,
            iconUri = this.icon?.uri,
            iconDrawable = this.icon?.drawable,
            mainImageUri = this.images.getOrNull(0)?.uri,
            mainImageDrawable = this.images.getOrNull(0)?.drawable,
            media = MediaView(context).apply { this.mediaContent = this@toNativeAd.mediaContent },
            isVideoContent = this.mediaContent?.hasVideoContent()
        )
    }

    /**
     * Maps a format to the sizes to offer, in the order listed. Adaptive formats use the format's
     * width w for an anchored size in the current orientation, and custom formats give one size of
     * w by h. For example, LB yields LARGE_BANNER, BANNER, then 300 by 50. Any format not listed
     * falls back to a single BANNER.
     */
    private fun getAdSizes(adFormat2: AdFormat2, context: Context): List<AdSize> {
        return when (adFormat2) {
            is AdFormat2.AB -> listOf(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adFormat2.w))
            is AdFormat2.AU -> listOf(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adFormat2.w))
            is AdFormat2.B, is AdFormat2.U -> listOf(AdSize.BANNER, AdSize(300, 50))
            is AdFormat2.LB, is AdFormat2.LU -> listOf(AdSize.LARGE_BANNER, AdSize.BANNER, AdSize(300, 50))
            AdFormat2.RB, AdFormat2.RU -> listOf(AdSize.MEDIUM_RECTANGLE, AdSize.BANNER, AdSize.LARGE_BANNER, AdSize(300, 50), AdSize(300, 100))
            AdFormat2.LeB, AdFormat2.LeU -> listOf(AdSize.LEADERBOARD)
            is AdFormat2.CB -> listOf(AdSize(adFormat2.w, adFormat2.h))
            is AdFormat2.CU -> listOf(AdSize(adFormat2.w, adFormat2.h))
            else -> listOf(AdSize.BANNER)
        }
    }

    /**
     * Converts dp to pixels, rounding half up by adding 0.5 before truncating. At density 1.5, 3
     * dp is 4.5, and adding 0.5 gives 5; 10 dp is 15.0 and gives 15.
     */
    private fun Context.toPixels(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
}
