/*
 * Connects the Google Mobile Ads SDK, in its Ad Manager form, to the core SDK's SSP contract,
 * covering app-open, interstitial, rewarded, rewarded-interstitial and native ads. init stores the
 * consent flag in the companion and starts the SDK. Each load call runs on the main dispatcher of
 * the process lifecycle scope and builds its request with buildAdRequest. A loaded ad is handed to
 * cacheLoadedAd before the listener and onSuccess hear about it. The show methods receive the
 * cached object typed as Any and branch on its runtime class. Google full-screen ads get a
 * FullScreenContentCallback that forwards events to the core listener, while wrapped native ads
 * are drawn by showNativeAd and passed to AdController.showFullScreenAd. When a show call hits an
 * unexpected type or throws, the problem is reported through AdController.reportSspException and
 * the listener gets internalError().
 */
package tech.jalvalor.s3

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
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import one.cricket.app.R
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.InAppListener
import tech.jalvalor.core_sdk.core.SettingsSnapshot
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.core_sdk.ssp.cacheLoadedAd
import tech.jalvalor.init.loadInterstitialAd
import tech.jalvalor.init.loadNativeAd
import tech.jalvalor.init.loadRewardedAdCoroutine

/**
 * Ads cross the SSP boundary as Any, so every show and destroy method checks the concrete SDK
 * class with `is` before using it.
 */
class GoogleAdManagerSsp : SSP {

    companion object {
        /**
         * Shared by every instance because it lives in the companion. init writes it and
         * buildAdRequest reads it, so requests built before init see null. Only an explicit false
         * adds the npa extra; null and true both leave it out.
         */
        private var consentFlag: Boolean? = null
        /**
         * Created eagerly when the companion is initialised; getInstance always returns this same
         * object.
         */
        private val instance = GoogleAdManagerSsp()

        fun getInstance(): GoogleAdManagerSsp = instance
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private fun Context.dpToPx(dp: Float): Int =
        (dp * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Builds the Ad Manager request from the floor price, the string entries of adObject and the
     * stored consent. Each stage has its own try block, so a failure in one stage is reported and
     * the later stages still run. A request is always returned, even when every stage fails.
     */
    internal fun buildAdRequest(
        floorPrice: Double,
        adObject: Bundle,
        label: String = ""
    ): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder()
        try {
            // Converts the floor to hundredths and rounds up. Subtracting 1e-9 absorbs floating
            // error: 1.1 * 100 is 110.00000000000001, which would round up to 111, but with the
            // offset it gives 110. A floor of 1.234 gives 123.4 and then 124.
            val price = floorPrice * 100
            val ct = ceil(price - 0.000000001).toInt()
            // A zero floor adds no key: 0.0 * 100 - 1e-9 rounds up to 0. Negative floors are not
            // filtered and would be sent as negative numbers.
            if (ct != 0) builder.addCustomTargeting("ct", ct.toString())
            // Every key except the two that have dedicated setters below becomes custom targeting.
            // The key "x" is not excluded, so it is sent both as targeting and, further down, as
            // the publisher-provided ID.
            adObject.keySet().forEach { key ->
                if (key == "request_agent" || key == "content_url") return@forEach
                // Bundle.getString returns null for entries that are not Strings, so numeric or
                // nested values are silently left out of the targeting.
                adObject.getString(key)?.let { value ->
                    builder.addCustomTargeting(key, value)
                }
            }
        } catch (e: Throwable) {
            // Every report in this class has the same shape: the stack trace or offending object,
            // plus a fixed tag that includes the SDK version from MobileAds.getVersion().
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
        try {
            // A missing or empty content_url leaves the builder untouched. The same applies to
            // request_agent and "x" below.
            adObject.getString("content_url")?.let { if (it.isNotEmpty()) builder.setContentUrl(it) }
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
        try {
            adObject.getString("request_agent")?.let { if (it.isNotEmpty()) builder.setRequestAgent(it) }
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
        try {
            // The value under "x" is also used as the publisher-provided ID. It was already sent
            // as custom targeting by the loop above.
            adObject.getString("x")?.let { if (it.isNotEmpty()) builder.setPublisherProvidedId(it) }
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
        try {
            val bundle = Bundle()
            // "npa" = "1" asks the AdMob adapter for non-personalised ads. It is set only when the
            // stored consent is explicitly false.
            if (consentFlag == false) bundle.putString("npa", "1")
            // Only loadUnifiedAd passes a label, namely its unifiedAdFormat. Every other caller
            // relies on the empty default, so they never send this extra.
            if (label.isNotEmpty()) bundle.putString("collapsible", label)
            // The extras bundle is always attached, even when it ends up empty.
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
            )
        }
        return builder.build()
    }

    /**
     * Maps the core's format to candidate sizes. CB and CU use the format's own w and h. AB and AU
     * ask the SDK for an anchored adaptive size at width w in the current orientation. Any other
     * format falls back to the standard banner.
     */
    private fun getBannerSizes(adFormat: AdFormat2, context: Context): List<AdSize> {
        return when (adFormat) {
            is AdFormat2.B, is AdFormat2.U -> listOf(AdSize.BANNER, AdSize(300, 50))
            is AdFormat2.LB, is AdFormat2.LU ->
                listOf(AdSize.LARGE_BANNER, AdSize.BANNER, AdSize(300, 50))
            AdFormat2.RB, AdFormat2.RU ->
                listOf(AdSize.MEDIUM_RECTANGLE, AdSize.BANNER, AdSize.LARGE_BANNER, AdSize(300, 50), AdSize(300, 100))
            AdFormat2.LeB, AdFormat2.LeU ->
                listOf(AdSize.LEADERBOARD)
            is AdFormat2.CB ->
                listOf(AdSize(adFormat.w, adFormat.h))
            is AdFormat2.CU ->
                listOf(AdSize(adFormat.w, adFormat.h))
            is AdFormat2.AB ->
                listOf(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adFormat.w))
            is AdFormat2.AU ->
                listOf(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adFormat.w))
            else -> listOf(AdSize.BANNER)
        }
    }

    /**
     * Wraps an SDK NativeAd in the core's CrackleNativeAd, copying its text assets and the first
     * image only. The raw NativeAd is kept in `ad`, and showNativeAd and destroyNativeAd later
     * read it back from there.
     */
    internal fun buildNativeAd(ad: NativeAd, context: Context): CrackleNativeAd {
        // A fresh MediaView is bound to the ad's media content when the wrapper is built, on the
        // context the caller passed.
        val mediaView = MediaView(context).also { it.mediaContent = ad.mediaContent }
        return CrackleNativeAd(
            ad = ad,
            name = name,
            headline = ad.headline,
            body = ad.body,
            callToAction = ad.callToAction,
            starRating = ad.starRating,
            store = ad.store,
            advertiser = ad.advertiser,
            iconUri = ad.icon?.uri,
            iconDrawable = ad.icon?.drawable,
            mainImageUri = ad.images.firstOrNull()?.uri,
            mainImageDrawable = ad.images.firstOrNull()?.drawable,
            media = mediaView,
            isVideoContent = ad.mediaContent?.hasVideoContent()
        )
    }

    /**
     * The code -1 marks failures that come from this adapter rather than the SDK. The show methods
     * send it when they cannot display the object they were given.
     */
    internal fun internalError() = AdsError(-1, "Internal Error")

    // ── SSP overrides ─────────────────────────────────────────────────────────

    override val name: String
        get() = "3"

    /**
     * These capability flags are constants. The core can read them at any time without init having
     * run.
     */
    override fun isFSNSupported() = true
    override fun isCachingSupported() = true
    override fun isAdAttributionEnabled() = false
    /**
     * Bidding is off: this returns false and getBid has an empty body.
     */
    override fun isBidSupported() = false
    override fun isAppOpenSupported() = true
    override fun isInterstitialSupported() = true
    override fun isNativeAdSupported() = true
    override fun isRewardedSupported() = true
    override fun isRewardedInterstitialSupported() = true
    override fun isBannerAdSupported(adFormat: AdFormat2) = true

    override fun getBid(
        context: Context, adUnitId: String, adFormat: AdFormat2,
        floorPrice: Double, adString: String, isCollapsible: Boolean, label: String,
        crackleInAppListener: InAppListener
    ) {}

    /**
     * Must run before any request is built, so that consentFlag reflects the settings snapshot.
     */
    override fun init(
        context: Context, appKey: String, classPath: String,
        crackleInitializationInfo: SettingsSnapshot, onInitComplete: () -> Unit
    ) {
        consentFlag = crackleInitializationInfo.consent
        // SDK initialisation is launched on the Default dispatcher. onInitComplete runs from the
        // SDK's own completion callback, not when this method returns.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            MobileAds.initialize(context) { onInitComplete() }
        }
    }

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adSize: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onSuccess: () -> Unit,
        onFailure: (Double) -> Unit,
        floorPrice: Double,
        adObject: Any,
        extras: Bundle,
        index: Int,
        isCollapsible: Boolean,
        label: String,
        nativeAdFormat: String
    ) {
    }

    /**
     * Hands the work to the top-level loadInterstitialAd helper on the main dispatcher, passing
     * this adapter as the SSP. The load result reaches the caller only through the callbacks given
     * to that helper.
     */
    override fun loadInterstitialAd(
        context: Context, adUnitId: String, crackleAdListener: CrackleAdListener,
        onSuccess: () -> Unit, onFailure: (Double) -> Unit,
        floorPrice: Double, adObject: Any, extras: Bundle, index: Int,
        label: String, nativeAdFormat: String
    ) {
        // label carries the full-screen native ad unit when the core has one for this slot.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            loadInterstitialAd(label, context, adUnitId, this@GoogleAdManagerSsp, floorPrice, extras, crackleAdListener, index, adUnitId, onFailure, onSuccess)
        }
    }

    override fun loadRewardedAd(
        context: Context, adUnitId: String,
        crackleAdListener: CrackleAdListener, onSuccess: () -> Unit,
        onFailure: (Double) -> Unit, floorPrice: Double, adObject: Any,
        adString: String, extras: Bundle, index: Int, label: String, nativeAdFormat: String
    ) {
        // Delegates to loadRewardedAdCoroutine on the main dispatcher. adString and label are
        // forwarded unchanged.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            loadRewardedAdCoroutine(label, adString, context, adUnitId, this@GoogleAdManagerSsp, floorPrice, extras, crackleAdListener, index, adUnitId, onFailure, onSuccess)
        }
    }

    override fun loadRewardedInterstitialAd(
        context: Context, adUnitId: String,
        crackleAdListener: CrackleAdListener, onSuccess: () -> Unit,
        onFailure: (Double) -> Unit, floorPrice: Double, adObject: Any,
        adString: String, extras: Bundle, index: Int, label: String, nativeAdFormat: String
    ) {
        // Loads directly through the SDK with a request that carries no collapsible label. A load
        // failure goes only to the listener; onFailure is passed on to cacheLoadedAd and is not
        // called here.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            RewardedInterstitialAd.load(
                context, adUnitId,
                buildAdRequest(floorPrice, extras),
                object : RewardedInterstitialAdLoadCallback() {
                    // A loaded ad is cached with the core; a failure reaches the listener with
                    // the SDK's code and message.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) =
                        crackleAdListener.onAdFailedToLoad(AdsError(loadAdError.code, loadAdError.message))
                    override fun onAdLoaded(customAd: RewardedInterstitialAd) {
                        // Caching comes first, so the ad has already been handed to cacheLoadedAd
                        // when onAdLoaded and onSuccess fire. Here nativeAdFormat fills the
                        // cache's format argument.
                        cacheLoadedAd(context, AdFormat2.RI, customAd, index, adUnitId, floorPrice, nativeAdFormat, onFailure)
                        crackleAdListener.onAdLoaded(floorPrice)
                        onSuccess()
                    }
                }
            )
        }
    }

    override fun loadAppOpenAd(
        context: Context, adUnitId: String,
        crackleAdListener: CrackleAdListener, onSuccess: () -> Unit,
        onFailure: (Double) -> Unit, floorPrice: Double, adObject: Any,
        extras: Bundle, index: Int, label: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Same sequence as the rewarded-interstitial load, but label, not nativeAdFormat,
            // fills cacheLoadedAd's format argument.
            AppOpenAd.load(
                context, adUnitId,
                buildAdRequest(floorPrice, extras),
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(customAd: AppOpenAd) {
                        // Stored under the AO format so the core can look it up later and pass it
                        // to showAppOpenAd.
                        cacheLoadedAd(context, AdFormat2.AO, customAd, index, adUnitId, floorPrice, label, onFailure)
                        crackleAdListener.onAdLoaded(floorPrice)
                        onSuccess()
                    }
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) =
                        crackleAdListener.onAdFailedToLoad(AdsError(loadAdError.code, loadAdError.message))
                }
            )
        }
    }

    override fun loadNativeAd(
        context: Context, adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener, onSuccess: () -> Unit,
        onFailure: (Double) -> Unit, floorPrice: Double, adObject: Any,
        extras: Bundle, index: Int, label: String, nativeAdFormat: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Delegates to the top-level loadNativeAd helper on the main dispatcher. The load
            // callbacks go to the view listener, not a full-screen listener.
            loadNativeAd(label, context, adUnitId, this@GoogleAdManagerSsp, floorPrice, extras, crackleAdViewAdListener, index, adUnitId, onFailure, onSuccess)
        }
    }

    /**
     * Loads a native ad through AdLoader and caches it wrapped by buildNativeAd. unifiedAdFormat
     * becomes the request's collapsible label.
     */
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onSuccess: () -> Unit,
        onFailure: (Double) -> Unit,
        floorPrice: Double,
        adObject: Any,
        extras: Bundle,
        index: Int,
        isCollapsible: Boolean,
        label: String,
        nativeAdFormat: String,
        unifiedAdFormat: String
    ) {
        // Native ad
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                AdLoader.Builder(
                    context,
                    adUnitId
                )
                    .forNativeAd {
                        // The first entry of adFormat is the cache format, with N as the fallback
                        // when the list is empty. The wrapper is built on the load callback, so
                        // its MediaView uses the load-time context.
                        cacheLoadedAd(context, adFormat.firstOrNull() ?: AdFormat2.N, buildNativeAd(it, context), index, adUnitId, floorPrice, label, onFailure)
                        crackleAdViewAdListener.onAdLoaded(floorPrice)
                        onSuccess()
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            // Failures carry the SDK's code and message. onFailure is not called
                            // on this path.
                            crackleAdViewAdListener.onAdFailedToLoad(AdsError(loadAdError.code, loadAdError.message))
                        }
                    })
                    .build()
                    .loadAd(buildAdRequest(floorPrice, extras, unifiedAdFormat))
        }
    }

    /**
     * Every show method follows the same pattern. A matching type sets its callback and shows on
     * the UI thread, then returns. Anything else falls through to the final onAdFailedToShow.
     */
    override fun showAppOpenAd(
        activity: Activity, ad: Any,
        crackleAdListener: CrackleAdListener, onSuccess: () -> Unit, onFailure: (Double) -> Unit
    ) {
        try {
            when (ad) {
                is AppOpenAd -> {
                    activity.runOnUiThread {
                        // The callback is attached before show, so that events raised by show
                        // itself reach the listener.
                        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdClicked() = crackleAdListener.onAdClicked()
                            // Dismissal is the only event that calls onSuccess, and it comes after
                            // the listener's onAdDismissed. onFailure is never called by the show
                            // methods.
                            override fun onAdDismissedFullScreenContent() { crackleAdListener.onAdDismissed(); onSuccess() }
                            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
                            }
                            override fun onAdImpression() = crackleAdListener.onAdImpression()
                            override fun onAdShowedFullScreenContent() = crackleAdListener.onAdDisplayed()
                        }
                        ad.show(activity)
                    }
                    // Returning here skips the internalError callback below. The ad is shown
                    // asynchronously on the UI thread.
                    return
                }
                else -> AdController.reportSspException(
                    "adAppOpen=${ad}",
                    "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                )
            }
        } catch (e: Throwable) {
            AdController.reportSspException(e.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
        }
        // Reached only after an unexpected ad type or an exception, both of which have already
        // been reported.
        crackleAdListener.onAdFailedToShow(internalError())
    }

    /**
     * Accepts either an SDK interstitial or a wrapped native ad. The native ad is drawn into the
     * bundled layout and shown full screen by the core.
     */
    override fun showInterstitialAd(
        activity: Activity, ad: Any,
        crackleAdListener: CrackleAdListener, onSuccess: () -> Unit,
        onFailure: (Double) -> Unit, delay: Int
    ) {
        try {
            when (ad) {
                is AdManagerInterstitialAd -> {
                    activity.runOnUiThread {
                        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdClicked() = crackleAdListener.onAdClicked()
                            override fun onAdDismissedFullScreenContent() { crackleAdListener.onAdDismissed(); onSuccess() }
                            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
                            }
                            override fun onAdImpression() = crackleAdListener.onAdImpression()
                            override fun onAdShowedFullScreenContent() = crackleAdListener.onAdDisplayed()
                        }
                        ad.show(activity)
                    }
                    return
                }
                is CrackleNativeAd -> {
                    // Binds each asset slot of the bundled crackle_native_ad layout. The same
                    // binder is rebuilt in both rewarded show methods.
                    val viewBinder = CrackleNativeAdViewBinder.Builder(R.layout.crackle_native_ad)
                        .setHeadlineTextViewId(R.id.native_headline)
                        .setBodyTextViewId(R.id.native_body)
                        .setAdvertiserTextViewId(R.id.native_advertiser)
                        .setIconImageViewId(R.id.native_icon)
                        .setMediaContentViewGroupId(R.id.native_media_content)
                        .setStarRatingContentViewGroupId(R.id.native_star_rating)
                        .setCallToActionButtonId(R.id.native_call_to_action)
                        .build()
                    // The native view is built on the application context, not the activity. If
                    // the wrapped ad is not an SDK NativeAd, this returns an empty FrameLayout.
                    val nativeAdView = showNativeAd(activity.applicationContext, ad, viewBinder)
                    // No reward listener is passed here, unlike the two rewarded variants, which
                    // pass theirs through.
                    AdController.showFullScreenAd(activity, nativeAdView, crackleAdListener, delay, ad, name, null)
                    return
                }
                else -> AdController.reportSspException(
                    "adInterstitial=${ad}",
                    "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                )
            }
        } catch (e: Throwable) {
            AdController.reportSspException(e.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
        }
        crackleAdListener.onAdFailedToShow(internalError())
    }

    /**
     * Inflates the binder's layout, fills each bound asset slot, and wraps the result in a
     * NativeAdView registered with the ad. Every slot has its own try block, so a missing view or
     * a failure in one slot hides or skips only that slot.
     */
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        // Stays null unless the NativeAd path runs to the end. In every other case an empty
        // FrameLayout is returned.
        var nativeAdView: ViewGroup? = null
        try {
            val customAd = ad.ad
            if (customAd is NativeAd) {
                val adView = NativeAdView(context)
                val adMediaView = MediaView(context)
                val inflater = LayoutInflater.from(context)

                // Inflating with a null root drops the layout root's own layout_ attributes. The
                // view is added to the NativeAdView later.
                val customAdView = inflater.inflate(crackleNativeAdViewBinder.layoutResourceId, null)

                try {
                    // An id of -1 means the slot is not bound. The !! throws when the layout lacks
                    // the view, and this block's catch reports that.
                    if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                        val textView = customAdView.findViewById<TextView>(crackleNativeAdViewBinder.headlineTextViewId)!!
                        if (customAd.headline != null) {
                            textView.text = customAd.headline
                            adView.headlineView = textView
                        } else {
                            // INVISIBLE keeps the slot's space in the layout while hiding it. All
                            // the other slots do the same when their asset is missing.
                            textView.visibility = View.INVISIBLE
                        }
                    }
                } catch (throwable: Throwable) {
                    AdController.reportSspException(throwable.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
                }

                try {
                    if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                        val button = customAdView.findViewById<View>(crackleNativeAdViewBinder.callToActionButtonId)!!
                        // A call-to-action view that is not a TextView is registered without
                        // setting text. With no call to action, either kind is hidden.
                        if (button !is TextView && customAd.callToAction != null) {
                            adView.callToActionView = button
                        } else if (button is TextView && customAd.callToAction != null) {
                            button.text = customAd.callToAction
                            adView.callToActionView = button
                        } else {
                            button.visibility = View.INVISIBLE
                        }
                    }
                } catch (throwable: Throwable) {
                    AdController.reportSspException(throwable.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
                }

                try {
                    if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                        val mediaContentView = customAdView.findViewById<ViewGroup>(crackleNativeAdViewBinder.mediaContentViewGroupId)!!
                        // Media is attached by adding a new MediaView inside the bound container,
                        // not by replacing the container.
                        if (customAd.mediaContent != null) {
                            adMediaView.mediaContent = customAd.mediaContent
                            mediaContentView?.addView(adMediaView)
                            adView.mediaView = adMediaView
                        } else {
                            mediaContentView.visibility = View.INVISIBLE
                        }
                    }
                } catch (throwable: Throwable) {
                    AdController.reportSspException(throwable.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
                }

                try {
                    if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                        val textView = customAdView.findViewById<TextView>(crackleNativeAdViewBinder.bodyTextViewId)!!
                        if (customAd.body != null) {
                            textView.text = customAd.body
                            adView.bodyView = textView
                        } else {
                            textView.visibility = View.INVISIBLE
                        }
                    }
                } catch (throwable: Throwable) {
                    AdController.reportSspException(throwable.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
                }

                try {
                    if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                        val imageView = customAdView.findViewById<ImageView>(crackleNativeAdViewBinder.iconImageViewId)!!
                        if (customAd.icon != null) {
                            imageView.setImageDrawable(customAd.icon?.drawable)
                            adView.iconView = imageView
                        } else {
                            imageView.visibility = View.INVISIBLE
                        }
                    }
                } catch (throwable: Throwable) {
                    AdController.reportSspException(throwable.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
                }

                try {
                    // A null star rating skips this slot entirely and leaves its view visible.
                    // Only a present rating reaches the check below.
                    if (crackleNativeAdViewBinder.starRatingContentViewGroupId != -1 && customAd.starRating != null) {
                        // Lookup and rating failures inside here are swallowed without a report.
                        // The outer catch only sees failures from the condition above.
                        try {
                            val starRatingView = customAdView.findViewById<ViewGroup>(crackleNativeAdViewBinder.starRatingContentViewGroupId)!!
                            val rating = customAd.starRating?.toFloat()
                            // Ratings of 4 or less hide the view, so 4.0 is hidden and 4.5 is
                            // shown. The RatingBar made below is not added to any view. Only the
                            // container is registered as the star-rating view.
                            if (rating == null || rating <= 4) {
                                starRatingView.visibility = View.INVISIBLE
                            } else {
                                starRatingView.visibility = View.VISIBLE
                                val ratingBar = RatingBar(context)
                                ratingBar.numStars = 5
                                ratingBar.rating = rating
                                adView.starRatingView = starRatingView
                            }
                        } catch (_: Throwable) {
                        }
                    }
                } catch (throwable: Throwable) {
                    AdController.reportSspException(throwable.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
                }

                try {
                    if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                        val textView = customAdView.findViewById<TextView>(crackleNativeAdViewBinder.advertiserTextViewId)!!
                        // Store wins over advertiser, and an empty string counts as missing. A
                        // store name registers the view as storeView, otherwise it is registered
                        // as advertiserView.
                        if (!customAd.store.isNullOrEmpty()) {
                            textView.text = customAd.store
                            adView.storeView = textView
                        } else if (!customAd.advertiser.isNullOrEmpty()) {
                            textView.text = customAd.advertiser
                            adView.advertiserView = textView
                        } else {
                            textView.visibility = View.INVISIBLE
                        }
                    }
                } catch (throwable: Throwable) {
                    AdController.reportSspException(throwable.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
                }

                // Asset views are registered before nativeAd is assigned. removeAllViews then
                // clears the NativeAdView so that it holds exactly the inflated layout.
                adView.nativeAd = customAd
                adView.removeAllViews()
                adView.addView(customAdView)
                nativeAdView = adView
            } else {
                AdController.reportSspException(
                    "adNative=${ad}",
                    "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                )
            }
        } catch (e: Throwable) {
            AdController.reportSspException(e.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
        }
        // Callers always get a view back. A failure yields an empty FrameLayout, never null.
        return nativeAdView ?: FrameLayout(context)
    }

    /**
     * Besides RewardedAd, this also shows an Ad Manager interstitial (which grants no reward) and
     * a wrapped native ad, which gets the reward listener through showFullScreenAd.
     */
    override fun showRewardedAd(
        activity: Activity, ad: Any, crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener, onSuccess: () -> Unit,
        onFailure: (Double) -> Unit, delay: Int
    ) {
        try {
            when (ad) {
                is RewardedAd -> {
                    activity.runOnUiThread {
                        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdClicked() = crackleAdListener.onAdClicked()
                            override fun onAdDismissedFullScreenContent() { crackleAdListener.onAdDismissed(); onSuccess() }
                            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
                            }
                            override fun onAdImpression() = crackleAdListener.onAdImpression()
                            override fun onAdShowedFullScreenContent() = crackleAdListener.onAdDisplayed()
                        }
                        // Only RewardedAd reports a reward here. The SDK's amount and type are
                        // copied into the core's reward object.
                        ad.show(activity) { crackleUserRewardListener.onUserRewarded(CrackleReward(it.amount, it.type)) }
                    }
                    return
                }
                is AdManagerInterstitialAd -> {
                    activity.runOnUiThread {
                        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdClicked() = crackleAdListener.onAdClicked()
                            override fun onAdDismissedFullScreenContent() { crackleAdListener.onAdDismissed(); onSuccess() }
                            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
                            }
                            override fun onAdImpression() = crackleAdListener.onAdImpression()
                            override fun onAdShowedFullScreenContent() = crackleAdListener.onAdDisplayed()
                        }
                        ad.show(activity)
                    }
                    return
                }
                is CrackleNativeAd -> {
                    val viewBinder = CrackleNativeAdViewBinder.Builder(R.layout.crackle_native_ad)
                        .setHeadlineTextViewId(R.id.native_headline)
                        .setBodyTextViewId(R.id.native_body)
                        .setAdvertiserTextViewId(R.id.native_advertiser)
                        .setIconImageViewId(R.id.native_icon)
                        .setMediaContentViewGroupId(R.id.native_media_content)
                        .setStarRatingContentViewGroupId(R.id.native_star_rating)
                        .setCallToActionButtonId(R.id.native_call_to_action)
                        .build()
                    val nativeAdView = showNativeAd(activity.applicationContext, ad, viewBinder)
                    // delay and the reward listener go to the core, which controls the native
                    // full-screen display.
                    AdController.showFullScreenAd(activity, nativeAdView, crackleAdListener, delay, ad, name, crackleUserRewardListener)
                    return
                }
                else -> AdController.reportSspException(
                    "adRewarded=${ad}",
                    "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                )
            }
        } catch (e: Throwable) {
            AdController.reportSspException(e.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
        }
        crackleAdListener.onAdFailedToShow(internalError())
    }

    /**
     * Same dispatch as showRewardedAd, except that the reward-granting branch takes a
     * RewardedInterstitialAd.
     */
    override fun showRewardedInterstitialAd(
        activity: Activity, ad: Any, crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener, onSuccess: () -> Unit,
        onFailure: (Double) -> Unit, delay: Int
    ) {
        try {
            when (ad) {
                is RewardedInterstitialAd -> {
                    activity.runOnUiThread {
                        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdClicked() = crackleAdListener.onAdClicked()
                            override fun onAdDismissedFullScreenContent() { crackleAdListener.onAdDismissed(); onSuccess() }
                            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
                            }
                            override fun onAdImpression() = crackleAdListener.onAdImpression()
                            override fun onAdShowedFullScreenContent() = crackleAdListener.onAdDisplayed()
                        }
                        // The reward callback is attached to show, separately from the full-screen
                        // callback set just above.
                        ad.show(activity) { crackleUserRewardListener.onUserRewarded(CrackleReward(it.amount, it.type)) }
                    }
                    return
                }
                is AdManagerInterstitialAd -> {
                    activity.runOnUiThread {
                        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdClicked() = crackleAdListener.onAdClicked()
                            override fun onAdDismissedFullScreenContent() { crackleAdListener.onAdDismissed(); onSuccess() }
                            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                                crackleAdListener.onAdFailedToShow(AdsError(error.code, error.message))
                            }
                            override fun onAdImpression() = crackleAdListener.onAdImpression()
                            override fun onAdShowedFullScreenContent() = crackleAdListener.onAdDisplayed()
                        }
                        ad.show(activity)
                    }
                    return
                }
                is CrackleNativeAd -> {
                    val viewBinder = CrackleNativeAdViewBinder.Builder(R.layout.crackle_native_ad)
                        .setHeadlineTextViewId(R.id.native_headline)
                        .setBodyTextViewId(R.id.native_body)
                        .setAdvertiserTextViewId(R.id.native_advertiser)
                        .setIconImageViewId(R.id.native_icon)
                        .setMediaContentViewGroupId(R.id.native_media_content)
                        .setStarRatingContentViewGroupId(R.id.native_star_rating)
                        .setCallToActionButtonId(R.id.native_call_to_action)
                        .build()
                    val nativeAdView = showNativeAd(activity.applicationContext, ad, viewBinder)
                    AdController.showFullScreenAd(activity, nativeAdView, crackleAdListener, delay, ad, name, crackleUserRewardListener)
                    return
                }
                else -> AdController.reportSspException(
                    "adRewardedInterstitial=${ad}",
                    "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0"
                )
            }
        } catch (e: Throwable) {
            AdController.reportSspException(e.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
        }
        crackleAdListener.onAdFailedToShow(internalError())
    }

    /**
     * Registers a NativeAd with views that the caller already has. With nativeAdLayout, the views
     * are matched by list position. Without it, they are matched by their Int tags, and the media
     * view is moved out of its parent and into a NativeAdView. Any failure is reported and an
     * empty FrameLayout is returned.
     */
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        nativeAdLayout: View?,
        container: ViewGroup,
        mediaView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        // Media view that measures and lays itself out again whenever it requests a layout
        class AutoMeasuringMediaView(context: Context) : MediaView(context) {
            /**
             * After each layout request, a posted task measures the view at exactly its current
             * width and height and lays it out in place.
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

        try {
            var adMediaView = mediaView
            // A wrapper with no SDK ad yields an empty view. A non-NativeAd wrapper falls through
            // to the FrameLayout at the end.
            val customAd = ad.ad ?: return FrameLayout(context)
            if (customAd is NativeAd) {
                // External ad view
                if (nativeAdLayout != null) {
                    // Positions are fixed: 0 icon, 1 headline, 2 advertiser, 3 body, 4 call to
                    // action. Fewer than five views throws, and the catch below turns that into an
                    // empty FrameLayout.
                    val adView = NativeAdView(container.context)
                    adView.addView(nativeAdLayout)
                    adView.iconView = clickableViews[0]
                    adView.headlineView = clickableViews[1]
                    adView.advertiserView = clickableViews[2]
                    adView.bodyView = clickableViews[3]
                    adView.callToActionView = clickableViews[4]
                    // The media slot becomes the MediaView or the image view depending on its
                    // class. Any other view type is not registered.
                    if (adMediaView is MediaView) {
                        adView.mediaView = adMediaView
                    } else if (adMediaView is ImageView) {
                        adView.imageView = adMediaView
                    }
                    adView.nativeAd = customAd
                    return adView
                }
                // Inflated view
                else {
                    // create ad view
                    val adView = NativeAdView(container.context)
                    // Untagged views are skipped. Tags 1, 3, 4, 5 and 8 map to headline, icon,
                    // body, call to action and advertiser, and other numbers are ignored. A
                    // non-Int tag makes the cast throw, which ends in the empty-view fallback.
                    for (view in clickableViews) {
                        val tag = view.tag ?: continue
                        when (tag as Int) {
                            1 -> adView.headlineView = view
                            3 -> adView.iconView = view
                            5 -> adView.callToActionView = view
                            4 -> adView.bodyView = view
                            8 -> adView.advertiserView = view
                        }
                    }
                    // nativeAd is assigned only inside this block. Without a media view that sits
                    // in a ViewGroup, the ad view is returned with its asset views but no ad.
                    if (adMediaView != null && adMediaView.parent != null && adMediaView.parent is ViewGroup) {
                        // The media view has a parent, remove it from its parent
                        val adViewGroup = adMediaView.parent as ViewGroup
                        adViewGroup.removeView(adMediaView)
                        // True only when the media view's parent is a RelativeLayout or
                        // FrameLayout. This decides both the media view replacement and how the ad
                        // view is attached.
                        val viewHasDetectionSupport = adViewGroup is RelativeLayout || adViewGroup is FrameLayout
                        // Video in any other parent type is swapped for a self-measuring MediaView
                        // bound to the ad's media content. The caller's original media view has
                        // already been removed and is not put back.
                        if (!viewHasDetectionSupport && adMediaView is MediaView &&
                            adMediaView.mediaContent?.hasVideoContent() == true
                        ) {
                            // Video media outside a RelativeLayout or FrameLayout goes into a self-measuring view
                            val autoMeasuringMediaView = AutoMeasuringMediaView(container.context)
                            autoMeasuringMediaView.mediaContent = customAd.mediaContent
                            adMediaView = autoMeasuringMediaView
                        }
                        val layoutParamsToUse = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // The media view fills the NativeAdView, which then takes the media view's
                        // old place in the former parent.
                        adView.addView(adMediaView, layoutParamsToUse)
                        if (adMediaView is MediaView) {
                            adView.mediaView = adMediaView
                        } else if (adMediaView is ImageView) {
                            adView.imageView = adMediaView
                        }
                        adView.nativeAd = customAd
                        val mediaViewLayoutParams =
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        // A RelativeLayout or FrameLayout parent simply gets the ad view added
                        // with MATCH_PARENT, and it is returned.
                        if (viewHasDetectionSupport) {
                            adViewGroup.addView(adView, mediaViewLayoutParams)
                            return adView
                        }
                        // Other parents get the ad view measured and laid out at the parent's
                        // current size, before it is added without explicit layout params. A
                        // parent that has not been laid out yet gives 0 by 0.
                        adView.measure(
                            View.MeasureSpec.makeMeasureSpec(adViewGroup.width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(
                                adViewGroup.height,
                                View.MeasureSpec.EXACTLY
                            )
                        )
                        adView.layout(0, 0, adViewGroup.width, adViewGroup.height)
                        adViewGroup.addView(adView)
                    }
                    return adView
                }
            }
        } catch (e: Throwable) {
            AdController.reportSspException(e.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
        }
        // Reached when the wrapped ad is not an SDK NativeAd or when anything above throws.
        return FrameLayout(context)
    }

    /**
     * Registers the web view with the SDK; the SSP contract method simply forwards to it.
     */
    override fun registerWebView(webView: WebView) = MobileAds.registerWebView(webView)

    override fun canPassKeyValueInReporting(): Boolean = true
    /**
     * The floor price is applied through the custom targeting key built in buildAdRequest.
     */
    override fun canSetFloorPrice(): Boolean = true

    /**
     * Destruction is posted to the main dispatcher. Objects of any other type are ignored.
     */
    override fun destroyBannerAd(bannerAd: Any) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                when (bannerAd) {
                    is NativeAd -> bannerAd.destroy()
                    is AdView -> bannerAd.destroy()
                    is AdManagerAdView -> bannerAd.destroy()
                }
        }
    }

    /**
     * Runs on the caller's thread, unlike destroyBannerAd. A wrapper with no SDK ad, or one
     * holding a different type, is left alone.
     */
    override fun destroyNativeAd(ad: CrackleNativeAd) {
        try {
            val adObject = ad.ad ?: return
            when (adObject) {
                is NativeAd -> adObject.destroy()
            }
        } catch (e: Throwable) {
            AdController.reportSspException(e.stackTraceToString(), "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
        }
    }
}
