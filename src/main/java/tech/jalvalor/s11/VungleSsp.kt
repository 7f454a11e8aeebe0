/*
 * Adapts the Vungle ads SDK to the core SSP interface through one process-wide instance. It
 * initializes the SDK and loads banner, native, app-open and rewarded-interstitial ads, and it
 * hands interstitial loading to InterstitialAdLoader2. Each load this class performs itself runs
 * in a coroutine on the process lifecycle scope with the IO dispatcher. On success it first passes
 * the SDK ad, or a CrackleNativeAd wrapper for native ads, to cacheLoadedAd, then reports the
 * floor price to the caller's listener. The show methods get that cached object back as Any, check
 * its type and canPlayAd, replace the listener set at load time with one that forwards display,
 * click, dismiss and reward events, and call play. Init, show and native-view methods catch
 * Throwable and report it through AdController.reportSspException.
 */
package tech.jalvalor.s11

import tech.jalvalor.core_sdk.CrackleReward
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.vungle.ads.AdConfig
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.InitializationListener
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.NativeAd
import com.vungle.ads.NativeAdListener
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError
import com.vungle.ads.internal.ui.view.MediaView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.InAppListener
import tech.jalvalor.core_sdk.core.SettingsSnapshot
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.core_sdk.ssp.cacheLoadedAd

/**
 * Several SSP entry points are no-ops here: loadBannerAd, loadRewardedAd, loadNativeAd,
 * registerWebView and getBid. Banner and native ads reach the SDK only through loadUnifiedAd, and
 * rewarded playback accepts ads produced by the rewarded-interstitial or app-open loaders.
 */
class VungleSsp : SSP {

    /**
     * Converts density-independent pixels to physical pixels, rounding to the nearest integer by
     * adding 0.5 before truncating. For example, 50 dp at density 2.75 gives 137.5 + 0.5 = 138.0,
     * which becomes 138 px.
     */
    private fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // The truncation in toInt rounds only positive values correctly, and the banner sizes
        // passed here are positive.
        return (dp * density + 0.5f).toInt()
    }

    /**
     * One instance is created when the companion object is initialized.
     */
    companion object {
        private val INSTANCE: VungleSsp = VungleSsp()
        /**
         * Returns the same object on every call, so callers that go through here share one
         * adapter.
         */
        fun getInstance(): VungleSsp {
            return INSTANCE
        }
    }

    /**
     * Initialization runs asynchronously. onReady fires only after the SDK reports success, which
     * may come after any number of retries.
     */
    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: SettingsSnapshot,
        onReady: () -> Unit
    ) {
        try {
            // An empty appKey skips initialization entirely, so onReady is never invoked in that
            // case.
            if (appKey.isNotEmpty()) {
                retryInit(context, appKey, onReady)
            }
        } catch (e: Throwable) {
            // This catch covers only exceptions thrown while the coroutine is being scheduled.
            // Failures inside VungleAds.init come back through the listener and are retried
            // instead.
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        }
    }

    /**
     * Banner loading for this SSP goes through loadUnifiedAd, which calls startBannerLoad.
     */
    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        options: Bundle,
        index: Int,
        forceUnified: Boolean,
        requestInfo: String,
        adMarkup: String
    ) {
        // No op
    }

    // Initializes the Vungle SDK and retries with a growing delay after each failure.
    internal fun retryInit(
        context: Context,
        appKey: String,
        onReady: () -> Unit,
        retryCount: Int = 0
    ) {
        // Each attempt, including each retry, starts a new coroutine on the process-wide lifecycle
        // scope. That scope is not tied to any Activity, so retries keep going after screens
        // close.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // The wait before an attempt grows linearly with the attempt number. The first attempt
            // waits 0 ms, the second 1000 ms, the third 2000 ms, and so on.
            delay(retryCount * 1000L)
            VungleAds.init(
                context,
                appKey,
                object : InitializationListener {
                    // onReady is invoked on whatever thread the SDK uses for this callback.
                    override fun onSuccess() {
                        onReady.invoke()
                    }

                    // Any init error schedules another attempt with retryCount + 1. No limit on
                    // the number of attempts appears here, so retries continue for as long as init
                    // keeps failing.
                    override fun onError(vungleError: VungleError) {
                        retryInit(context, appKey, onReady, retryCount + 1)
                    }
                },
            )
        }
    }


    /**
     * Rewarded loading is not done here. showRewardedAd still plays RewardedAd objects produced by
     * loadRewardedInterstitialAd.
     */
    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        adMarkup: String,
        options: Bundle,
        index: Int,
        extraInfo: String,
        requestInfo: String
    ) {
        // No op
    }

    /**
     * Loads a rewarded-interstitial ad as an SDK RewardedAd. Success and failure are reported
     * through crackleAdListener; no error path calls onReady or onError directly here.
     */
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        adMarkup: String,
        options: Bundle,
        index: Int,
        extraInfo: String,
        requestInfo: String
    ) {
        // Creating the ad and starting the load both happen inside the IO coroutine, so the method
        // returns before the SDK object exists.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            val vungleAd = RewardedAd(context, adUnitId, AdConfig())
            // This listener only matters until the ad is shown. The show methods replace it with
            // one that forwards playback events.
            vungleAd.adListener = object : RewardedAdListener {
                // The loaded ad is cached with the core before the listener is notified.
                override fun onAdLoaded(baseAd: BaseAd) {
                    // The cache entry is tagged AdFormat2.RI and carries extraInfo. onError is
                    // passed along for cacheLoadedAd to use.
                    cacheLoadedAd(context, AdFormat2.RI, vungleAd, index, adUnitId, floorPrice, extraInfo, onError)
                    crackleAdListener.onAdLoaded(floorPrice)
                }

                // SDK errors are converted to the core AdsError, using the SDK's code and message.
                override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                    crackleAdListener.onAdFailedToLoad(toAdsError(adError))
                }

                // Playback callbacks are left empty because this listener is swapped out before
                // play.
                override fun onAdStart(baseAd: BaseAd) {}

                override fun onAdImpression(baseAd: BaseAd) {}

                override fun onAdEnd(baseAd: BaseAd) {}

                override fun onAdClicked(baseAd: BaseAd) {}

                override fun onAdLeftApplication(baseAd: BaseAd) {}

                override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {}

                override fun onAdRewarded(baseAd: BaseAd) {}
            }
            // An empty adMarkup becomes null, so the SDK loads without markup. A non-empty value
            // is passed through unchanged.
            vungleAd.load(adMarkup.ifEmpty { null })
        }
    }

    /**
     * App-open ads are loaded as SDK InterstitialAd objects. For that reason showAppOpenAd expects
     * an InterstitialAd back.
     */
    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        options: Bundle,
        index: Int,
        requestInfo: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            val vungleAd = InterstitialAd(context, adUnitId, AdConfig())
            vungleAd.adListener = object : InterstitialAdListener {
                override fun onAdLoaded(baseAd: BaseAd) {
                    // The entry is tagged AdFormat2.AO, with an empty string in the slot where
                    // other loaders pass extraInfo or requestInfo.
                    cacheLoadedAd(context, AdFormat2.AO, vungleAd, index, adUnitId, floorPrice, "", onError)
                    crackleAdListener.onAdLoaded(floorPrice)
                }

                override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                    crackleAdListener.onAdFailedToLoad(toAdsError(adError))
                }

                override fun onAdStart(baseAd: BaseAd) {}

                override fun onAdImpression(baseAd: BaseAd) {}

                override fun onAdEnd(baseAd: BaseAd) {}

                override fun onAdClicked(baseAd: BaseAd) {}

                override fun onAdLeftApplication(baseAd: BaseAd) {}

                override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {}
            }
            // App-open loads never pass markup, unlike the other loaders in this class.
            vungleAd.load(null)
        }
    }

    /**
     * Native loading happens through loadUnifiedAd when a native ad unit id is given.
     */
    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        options: Bundle,
        index: Int,
        requestInfo: String,
        adMarkup: String
    ) {
        // No op
    }

    /**
     * Wraps a loaded SDK NativeAd in the core's native ad model. The SDK object becomes the
     * wrapper's ad field, which showNativeAd, showMaxNativeAd and destroyNativeAd later unwrap.
     * The name property ("11") identifies the SSP. The icon string is parsed with Uri.parse, and a
     * new MediaView is created for the wrapper. The remaining positional slots are null or false.
     */
    private fun createNativeAd(vungleAd: NativeAd, context: Context) = CrackleNativeAd(
        vungleAd,
        name,
        null,
        vungleAd.adTitle,
        vungleAd.adBodyText,
        vungleAd.adCallToActionText,
        vungleAd.adStarRating,
        null,
        vungleAd.adSponsoredText,
        Uri.parse(vungleAd.appIcon),
        null,
        null,
        null,
        MediaView(context),
        null,
        false
    )

    /**
     * Chooses between a native and a banner load. A non-empty nativeAdUnitId wins, even when
     * adUnitId is also set. adFormat must contain at least one element, because its first entry is
     * read without a bounds check.
     */
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        options: Bundle,
        index: Int,
        forceUnified: Boolean,
        requestInfo: String,
        nativeAdUnitId: String,
        adMarkup: String
    ) {
        // In the native branch, adUnitId and forceUnified are ignored. The first format is used
        // only to tag the cache entry.
        if (nativeAdUnitId.isNotEmpty()) {
            startNativeLoad(
                context,
                nativeAdUnitId,
                adFormat[0],
                crackleAdViewAdListener,
                onReady,
                onError,
                floorPrice,
                index,
                requestInfo,
                adMarkup
            )
        } else {
            // forceUnified replaces the requested format with a fresh AdFormat2.U, so the ad is
            // loaded at toVungleAdSize's BANNER size whatever the caller asked for.
            startBannerLoad(
                context,
                adUnitId,
                if (forceUnified) AdFormat2.U() else adFormat[0],
                crackleAdViewAdListener,
                onReady,
                onError,
                floorPrice,
                index,
                requestInfo,
                adMarkup
            )
        }
    }

    /**
     * Registers an already loaded native ad against views the caller built. It works on the
     * container and clickableViews and expects customView to be a MediaView. An empty
     * clickableViews list, a container that is not a FrameLayout, or a customView that is not a
     * MediaView all throw, and the catch below reports the exception. Ads that are not NativeAd
     * are skipped.
     */
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        nativeAdView: View?,
        container: ViewGroup,
        customView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        val view = FrameLayout(context)
        try {
            (ad.ad as? NativeAd)?.let { vungleNativeAd ->
                if (clickableViews[0] !is ImageView) {
                    // When the first clickable view is not an ImageView, a new full-size
                    // FrameLayout is inserted at index 0 of the container, behind the existing
                    // children, and used as the ad's root for registration.
                    val mediaView = FrameLayout(container.context)
                    container.addView(mediaView, 0, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    ))

                    // The icon is the first ImageView anywhere in clickableViews. If there is
                    // none, registration is skipped and the ad stays unregistered.
                    clickableViews.firstOrNull { it is ImageView }?.let { imageView ->
                        vungleNativeAd.registerViewForInteraction(
                            mediaView,
                            customView as MediaView,
                            imageView as ImageView,
                            clickableViews
                        )
                    }
                } else {
                    // In this branch the first clickable view is used as the icon, and the
                    // container itself must be a FrameLayout.
                    vungleNativeAd.registerViewForInteraction(
                        container as FrameLayout,
                        customView as MediaView,
                        clickableViews[0] as ImageView,
                        clickableViews
                    )
                }
            }
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        }
        return view
    }

    /**
     * Inflates the binder's layout and fills each bound view from the SDK NativeAd, then returns a
     * full-size FrameLayout that wraps the inflated layout. An id of -1 in the binder means that
     * view is absent and is skipped. Each view is handled in its own try block, so a missing or
     * wrongly typed view is reported and only that element is lost. If ad.ad is not a NativeAd,
     * the returned frame stays empty.
     */
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        val view = FrameLayout(context)
        try {
            (ad.ad as? NativeAd)?.let { vungleNativeAd ->
                view.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                // This MediaView is new and separate from the one stored in the CrackleNativeAd.
                // It is this one that gets placed in the layout and registered.
                val mediaView = MediaView(context)
                // Inflating with a null parent means the root layout params in the XML are not
                // applied until the view is added to the wrapper at the end.
                val inflatedView = LayoutInflater.from(context)
                    .inflate(crackleNativeAdViewBinder.layoutResourceId, null)
                // Collects the views that become clickable on registration. Only views that are
                // shown with content are added.
                val clickableViews = mutableListOf<View>()
                try {
                    // findViewById with !! throws when the id is not in the layout. The
                    // surrounding catch turns that into a report and leaves this element out.
                    if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                        val cta =
                            inflatedView.findViewById<View>(crackleNativeAdViewBinder.callToActionButtonId)!!
                        // A call-to-action view that is not a TextView, such as an image button,
                        // is made clickable without any text being set. It happens only when the
                        // ad has call-to-action text.
                        if (cta !is TextView && vungleNativeAd.adCallToActionText.isNotEmpty()) {
                            clickableViews.add(cta)
                        } else if (cta is TextView && vungleNativeAd.adCallToActionText.isNotEmpty()) {
                            cta.text = vungleNativeAd.adCallToActionText
                            clickableViews.add(cta)
                        } else {
                            // When the ad has no call-to-action text, the view becomes INVISIBLE
                            // rather than GONE, so it still takes up layout space.
                            cta.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    AdController.reportSspException(
                        e.stackTraceToString(),
                        "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
                    )
                }

                try {
                    if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                        val icon =
                            inflatedView.findViewById<ImageView>(crackleNativeAdViewBinder.iconImageViewId)!!
                        // A non-empty icon string is shown through setImageURI. An empty one hides
                        // the icon.
                        if (vungleNativeAd.appIcon.isNotEmpty()) {
                            icon.setImageURI(Uri.parse(vungleNativeAd.appIcon))
                            clickableViews.add(icon)
                        } else {
                            icon.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    AdController.reportSspException(
                        e.stackTraceToString(),
                        "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
                    )
                }
                try {
                    // The media slot must be a FrameLayout. Its existing children are replaced by
                    // the MediaView created above, and the slot itself becomes clickable.
                    if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                        val adMedia =
                            inflatedView.findViewById<FrameLayout>(crackleNativeAdViewBinder.mediaContentViewGroupId)!!
                        adMedia.removeAllViews()
                        adMedia.addView(mediaView)
                        clickableViews.add(adMedia)
                    }
                } catch (e: Throwable) {
                    AdController.reportSspException(
                        e.stackTraceToString(),
                        "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
                    )
                }

                try {
                    // The rating slot gets a small five-star RatingBar. It is built only when the
                    // ad's rating is in the inclusive range 3 to 5.
                    if (crackleNativeAdViewBinder.starRatingContentViewGroupId != -1) {
                        val starRating =
                            inflatedView.findViewById<ViewGroup>(crackleNativeAdViewBinder.starRatingContentViewGroupId)!!
                        // A null rating skips the let block and falls through to the run branch
                        // below, which hides the slot.
                        vungleNativeAd.adStarRating?.toFloat()?.let {
                            // For example, a rating of 4.5 shows 4.5 of 5 stars, while 2.0 or 5.1
                            // hides the slot.
                            if (it in 3F..5F) {
                                val rating = RatingBar(
                                    context,
                                    null,
                                    android.R.attr.ratingBarStyleSmall
                                )
                                rating.numStars = 5
                                rating.rating = it
                                starRating.removeAllViews()
                                starRating.addView(rating)
                                clickableViews.add(starRating)
                            } else {
                                // Out-of-range ratings hide the slot the same way a missing rating
                                // does.
                                starRating.visibility = View.INVISIBLE
                            }
                        } ?: kotlin.run {
                            starRating.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    AdController.reportSspException(
                        e.stackTraceToString(),
                        "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
                    )
                }

                try {
                    // The headline is filled and made clickable only when the ad title is
                    // non-empty. An empty title hides the view.
                    if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                        val headlineTv =
                            inflatedView.findViewById<TextView>(crackleNativeAdViewBinder.headlineTextViewId)!!
                        if (vungleNativeAd.adTitle.isNotEmpty()) {
                            headlineTv.text = vungleNativeAd.adTitle
                            clickableViews.add(headlineTv)
                        } else {
                            headlineTv.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    AdController.reportSspException(
                        e.stackTraceToString(),
                        "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
                    )
                }

                try {
                    // The body view follows the same rule as the headline and uses the ad's body
                    // text.
                    if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                        val descriptionTv =
                            inflatedView.findViewById<TextView>(crackleNativeAdViewBinder.bodyTextViewId)!!
                        if (vungleNativeAd.adBodyText.isNotEmpty()) {
                            descriptionTv.text = vungleNativeAd.adBodyText
                            clickableViews.add(descriptionTv)
                        } else {
                            descriptionTv.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    AdController.reportSspException(
                        e.stackTraceToString(),
                        "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
                    )
                }

                try {
                    // Sponsored text is shown when present but is never added to clickableViews,
                    // so it is not registered as a click target.
                    if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                        val cta =
                            inflatedView.findViewById<TextView>(crackleNativeAdViewBinder.advertiserTextViewId)!!
                        if (vungleNativeAd.adSponsoredText.isNotEmpty()) {
                            cta.text = vungleNativeAd.adSponsoredText
                        } else {
                            cta.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    AdController.reportSspException(
                        e.stackTraceToString(),
                        "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
                    )
                }

                try {
                    // Registration needs both the media slot and the icon id. If either id is -1,
                    // the ad is rendered but never registered, so no clicks or impressions are
                    // wired through the SDK.
                    if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1 && crackleNativeAdViewBinder.iconImageViewId != -1) {
                        // Registers against the outer wrapper frame before the inflated layout is
                        // attached to it. The icon is looked up again without !!, so a missing
                        // icon passes null.
                        vungleNativeAd.registerViewForInteraction(
                            view,
                            mediaView,
                            inflatedView.findViewById<ImageView>(
                                crackleNativeAdViewBinder.iconImageViewId
                            ),
                            clickableViews
                        )
                    }
                } catch (e: Throwable) {
                    AdController.reportSspException(
                        e.stackTraceToString(),
                        "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
                    )
                }

                // Clears the wrapper and then adds the filled layout, so the returned frame holds
                // exactly one child.
                view.removeAllViews()
                view.addView(inflatedView)
            }
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        }
        return view
    }

    /**
     * Releases the SDK's view registration for a native ad. A wrapper that does not hold a
     * NativeAd is reported instead of being ignored silently.
     */
    override fun destroyNativeAd(ad: CrackleNativeAd) {
        try {
            val vungleAd = ad.ad
            if (vungleAd is NativeAd) {
                vungleAd.unregisterView()
            } else {
                // The report includes the wrapper's string form so that an unexpected object type
                // can be diagnosed.
                AdController.reportSspException(
                    "adDestroyNative=$ad",
                    "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
                )
            }
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        }
    }

    /**
     * WebView registration has no effect for this SSP.
     */
    override fun registerWebView(webView: WebView) {
        // No op
    }

    /**
     * Interstitial loading is delegated to InterstitialAdLoader2, which receives this adapter, the
     * floor price, the cache index and onError. It is constructed and started inside an IO
     * coroutine.
     */
    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit,
        floorPrice: Double,
        payload: Any,
        options: Bundle,
        index: Int,
        requestInfo: String,
        adMarkup: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // adUnitId is passed in two argument positions. requestInfo and adMarkup are not
            // forwarded.
            InterstitialAdLoader2(context, adUnitId, crackleAdListener, this@VungleSsp, floorPrice, index, adUnitId, onError).load()
        }
    }


    /**
     * Plays an app-open ad loaded by loadAppOpenAd. The ad must be an InterstitialAd for which
     * canPlayAd is true.
     */
    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit
    ) {
        // When playback starts, the method returns early. Every other path, whether a wrong type,
        // an ad that is not ready, or a thrown exception, ends at the failure report below.
        try {
            (ad as? InterstitialAd)?.takeIf { it.canPlayAd() }?.let { interstitialAd ->
                interstitialAd.adListener = object : InterstitialAdListener {
                    override fun onAdLoaded(baseAd: BaseAd) {
                    }

                    // The show listener replaces the load listener and maps SDK playback events
                    // one to one onto the core listener.
                    override fun onAdImpression(baseAd: BaseAd) {
                        crackleAdListener.onAdImpression()
                    }

                    // A load failure reported at this stage is forwarded as a show failure,
                    // because the caller is already in the show phase.
                    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                        crackleAdListener.onAdFailedToShow(toAdsError(adError))
                    }

                    // The end of playback counts as dismissal.
                    override fun onAdEnd(baseAd: BaseAd) {
                        crackleAdListener.onAdDismissed()
                    }

                    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                        crackleAdListener.onAdFailedToShow(toAdsError(adError))
                    }

                    // onReady is invoked only when playback actually starts, right after
                    // onAdDisplayed.
                    override fun onAdStart(baseAd: BaseAd) {
                        crackleAdListener.onAdDisplayed()
                        onReady.invoke()
                    }

                    override fun onAdClicked(baseAd: BaseAd) {
                        crackleAdListener.onAdClicked()
                    }

                    override fun onAdLeftApplication(baseAd: BaseAd) {
                        crackleAdListener.onAdLeftApplication()
                    }
                }
                // The return skips the diagnostic report and the generic failure callback at the
                // end of the method.
                interstitialAd.play(activity)
                return
            }

            // The diagnostic string records whether the object had the expected type and whether
            // it was ready. For example, a null ad gives adType=false&adReady=false.
            AdController.reportSspException(
                "adAppOpen?adType=${ad is InterstitialAd}&adReady=${if (ad is InterstitialAd) ad.canPlayAd() else false}",
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        }
        // Reached after a wrong type, an ad that is not ready, or an exception. Because no SDK
        // error is available, toAdsError produces code -1 with the message "Internal Error".
        crackleAdListener.onAdFailedToShow(toAdsError())
    }

    /**
     * Follows the same flow as showAppOpenAd for interstitials loaded through
     * InterstitialAdLoader2. Only the diagnostic prefix differs, and index is not used.
     */
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit,
        index: Int
    ) {
        // play is reached only when the object is an InterstitialAd and canPlayAd is true.
        try {
            (ad as? InterstitialAd)?.takeIf { it.canPlayAd() }?.let { interstitialAd ->
                interstitialAd.adListener = object : InterstitialAdListener {
                    override fun onAdLoaded(baseAd: BaseAd) {
                    }

                    override fun onAdImpression(baseAd: BaseAd) {
                        crackleAdListener.onAdImpression()
                    }

                    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                        crackleAdListener.onAdFailedToShow(toAdsError(adError))
                    }

                    override fun onAdEnd(baseAd: BaseAd) {
                        crackleAdListener.onAdDismissed()
                    }

                    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                        crackleAdListener.onAdFailedToShow(toAdsError(adError))
                    }

                    override fun onAdStart(baseAd: BaseAd) {
                        crackleAdListener.onAdDisplayed()
                        onReady.invoke()
                    }

                    override fun onAdClicked(baseAd: BaseAd) {
                        crackleAdListener.onAdClicked()
                    }

                    override fun onAdLeftApplication(baseAd: BaseAd) {
                        crackleAdListener.onAdLeftApplication()
                    }
                }
                interstitialAd.play(activity)
                return
            }

            AdController.reportSspException(
                "adInterstitial?adType=${ad is InterstitialAd}&adReady=${if (ad is InterstitialAd) ad.canPlayAd() else false}",
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        }
        // The generic failure is sent once per failed show call, after any report.
        crackleAdListener.onAdFailedToShow(toAdsError())
    }

    /**
     * Maps an optional SDK error to the core error type. A null error gives code -1 and the
     * message "Internal Error". Otherwise the SDK's code and errorMessage are copied.
     */
    internal fun toAdsError(error: VungleError? = null): AdsError {
        return AdsError(
            error?.code ?: -1,
            error?.errorMessage ?: "Internal Error"
        )
    }

    /**
     * Accepts either a RewardedAd or an InterstitialAd, as long as canPlayAd is true. A RewardedAd
     * grants the reward on the SDK's reward callback. An InterstitialAd grants it as soon as
     * playback starts, because the interstitial listener has no reward callback.
     */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit,
        index: Int
    ) {
        try {
            // The RewardedAd type is checked first. A ready InterstitialAd is considered only when
            // this check fails.
            if (ad is RewardedAd && ad.canPlayAd()) {
                ad.adListener = object : RewardedAdListener {
                    override fun onAdLoaded(baseAd: BaseAd) {
                    }

                    override fun onAdImpression(baseAd: BaseAd) {
                        crackleAdListener.onAdImpression()
                    }

                    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                        crackleAdListener.onAdFailedToShow(toAdsError(adError))
                    }

                    override fun onAdEnd(baseAd: BaseAd) {
                        crackleAdListener.onAdDismissed()
                    }

                    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                        crackleAdListener.onAdFailedToShow(toAdsError(adError))
                    }

                    override fun onAdStart(baseAd: BaseAd) {
                        crackleAdListener.onAdDisplayed()
                        onReady.invoke()
                    }

                    override fun onAdClicked(baseAd: BaseAd) {
                        crackleAdListener.onAdClicked()
                    }

                    override fun onAdLeftApplication(baseAd: BaseAd) {
                        crackleAdListener.onAdLeftApplication()
                    }

                    // One CrackleReward is created with its defaults. No amount or type from the
                    // SDK is passed along.
                    override fun onAdRewarded(baseAd: BaseAd) {
                        crackleUserRewardListener.onUserRewarded(CrackleReward())
                    }
                }
                ad.play(activity)
                return
            } else if (ad is InterstitialAd && ad.canPlayAd()) {
                // Click and leave-application events are not forwarded in this branch, unlike the
                // RewardedAd branch.
                ad.adListener = object : InterstitialAdListener {
                    override fun onAdLoaded(baseAd: BaseAd) {
                    }

                    override fun onAdImpression(baseAd: BaseAd) {
                        crackleAdListener.onAdImpression()
                    }

                    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                        crackleAdListener.onAdFailedToShow(toAdsError(adError))
                    }

                    override fun onAdEnd(baseAd: BaseAd) {
                        crackleAdListener.onAdDismissed()
                    }

                    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                        crackleAdListener.onAdFailedToShow(toAdsError(adError))
                    }

                    override fun onAdStart(baseAd: BaseAd) {
                        crackleAdListener.onAdDisplayed()
                        // The reward is sent between onAdDisplayed and onReady, before the user
                        // watches to the end.
                        crackleUserRewardListener.onUserRewarded(CrackleReward())
                        onReady.invoke()
                    }

                    override fun onAdClicked(baseAd: BaseAd) {
                    }

                    override fun onAdLeftApplication(baseAd: BaseAd) {
                    }
                }
                ad.play(activity)
                return
            }
            // The diagnostic string tests only for RewardedAd, so an InterstitialAd that is not
            // ready is reported with adType=false.
            AdController.reportSspException(
                "adRewarded?adType=${ad is RewardedAd}&adReady=${if (ad is RewardedAd) ad.canPlayAd() else false}",
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        }
        // The generic failure with code -1 ends every path that does not start playback.
        crackleAdListener.onAdFailedToShow(toAdsError())
    }

    /**
     * Works exactly like showRewardedAd, including the reward at playback start for InterstitialAd
     * objects. Only the prefix of the diagnostic string differs.
     */
    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit,
        index: Int
    ) {
        try {
            // loadRewardedInterstitialAd produces RewardedAd objects, so this is the branch its
            // cached ads take.
            if (ad is RewardedAd && ad.canPlayAd()) {
                ad.adListener = object : RewardedAdListener {
                    override fun onAdLoaded(baseAd: BaseAd) {
                    }

                    override fun onAdImpression(baseAd: BaseAd) {
                        crackleAdListener.onAdImpression()
                    }

                    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                        crackleAdListener.onAdFailedToShow(toAdsError(adError))
                    }

                    override fun onAdEnd(baseAd: BaseAd) {
                        crackleAdListener.onAdDismissed()
                    }

                    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                        crackleAdListener.onAdFailedToShow(toAdsError(adError))
                    }

                    override fun onAdStart(baseAd: BaseAd) {
                        crackleAdListener.onAdDisplayed()
                        onReady.invoke()
                    }

                    override fun onAdClicked(baseAd: BaseAd) {
                        crackleAdListener.onAdClicked()
                    }

                    override fun onAdLeftApplication(baseAd: BaseAd) {
                        crackleAdListener.onAdLeftApplication()
                    }

                    override fun onAdRewarded(baseAd: BaseAd) {
                        crackleUserRewardListener.onUserRewarded(CrackleReward())
                    }
                }
                ad.play(activity)
                return
            } else if (ad is InterstitialAd && ad.canPlayAd()) {
                // In this branch, click and leave-application events are also not forwarded.
                ad.adListener = object : InterstitialAdListener {
                    override fun onAdLoaded(baseAd: BaseAd) {
                    }

                    override fun onAdImpression(baseAd: BaseAd) {
                        crackleAdListener.onAdImpression()
                    }

                    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                        crackleAdListener.onAdFailedToShow(toAdsError(adError))
                    }

                    override fun onAdEnd(baseAd: BaseAd) {
                        crackleAdListener.onAdDismissed()
                    }

                    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                        crackleAdListener.onAdFailedToShow(toAdsError(adError))
                    }

                    override fun onAdStart(baseAd: BaseAd) {
                        crackleAdListener.onAdDisplayed()
                        // The reward is granted when playback starts, not when it ends.
                        crackleUserRewardListener.onUserRewarded(CrackleReward())
                        onReady.invoke()
                    }

                    override fun onAdClicked(baseAd: BaseAd) {
                    }

                    override fun onAdLeftApplication(baseAd: BaseAd) {
                    }
                }
                ad.play(activity)
                return
            }
            // As in showRewardedAd, adType and adReady describe only the RewardedAd check.
            AdController.reportSspException(
                "adRewardedInterstitial?adType=${ad is RewardedAd}&adReady=${if (ad is RewardedAd) ad.canPlayAd() else false}",
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        }
        // Fires after any path that did not reach play, using toAdsError's default code -1.
        crackleAdListener.onAdFailedToShow(toAdsError())
    }

    /**
     * Lists the ten formats this SSP can load as banners. Each of them is also handled in
     * toVungleAdSize. Any other format returns false.
     */
    override fun isBannerAdSupported(adFormat: AdFormat2): Boolean = when (adFormat) {
        is AdFormat2.B,
        is AdFormat2.U,
        is AdFormat2.LB,
        is AdFormat2.LU,
        is AdFormat2.RB,
        is AdFormat2.RU,
        is AdFormat2.CB,
        is AdFormat2.CU,
        is AdFormat2.LeB,
        is AdFormat2.LeU -> true

        else -> false
    }

    /**
     * Loads a VungleBannerView for the given format. On success it caches the view, reports the
     * floor price and then invokes onReady. Impression, click and leave-application events keep
     * going to the same view listener after load. requestInfo is stored with the cache entry.
     */
    private fun startBannerLoad(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat2,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit,
        floorPrice: Double,
        index: Int,
        requestInfo: String,
        adMarkup: String
    ) {
        // The view is built inside the IO coroutine.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // The size comes from toVungleAdSize and drives both the SDK request and the view's
            // layout params.
            val adSize = toVungleAdSize(adFormat)
            val vungleAd = VungleBannerView(context, adUnitId, adSize)
            // Layout params are set in pixels from the SDK size in dp. For example, a size 320 dp
            // wide at density 2.0 gives 320 × 2.0 + 0.5 = 640.5, which truncates to 640 px.
            vungleAd.layoutParams = FrameLayout.LayoutParams(
                dpToPx(context, adSize.width.toFloat()),
                dpToPx(context, adSize.height.toFloat())
            )
            // Unlike the full-screen formats, this listener is never replaced, so the events below
            // are forwarded for as long as the banner lives.
            vungleAd.adListener = object : BannerAdListener {
                override fun onAdLoaded(baseAd: BaseAd) {
                    // The cache entry uses the format actually loaded, which is AdFormat2.U when
                    // loadUnifiedAd forced a unified load.
                    cacheLoadedAd(context, adFormat, vungleAd, index, adUnitId, floorPrice, requestInfo, onError)
                    crackleAdViewAdListener.onAdLoaded(floorPrice)
                    // The ad is handed to the core before onReady runs.
                    onReady.invoke()
                }

                // A failed banner load reports through the view listener only. onReady and onError
                // are not called from this callback.
                override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                    crackleAdViewAdListener.onAdFailedToLoad(toAdsError(adError))
                }

                // Impressions are forwarded directly, because banners have no separate show step
                // in this class.
                override fun onAdImpression(baseAd: BaseAd) {
                    crackleAdViewAdListener.onAdImpression()
                }

                override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {

                }

                override fun onAdStart(baseAd: BaseAd) {}

                override fun onAdEnd(baseAd: BaseAd) {}

                // Clicks are forwarded to the view listener the caller passed to the load call.
                override fun onAdClicked(baseAd: BaseAd) {
                    crackleAdViewAdListener.onAdClicked()
                }

                override fun onAdLeftApplication(baseAd: BaseAd) {
                    crackleAdViewAdListener.onAdLeftApplication()
                }

            }
            vungleAd.load(adMarkup.ifEmpty { null })
        }
    }

    /**
     * Loads an SDK NativeAd for the native ad unit id. On success it wraps the ad with
     * createNativeAd, caches the wrapper under the given format, reports the floor price and then
     * invokes onReady. Impression and click callbacks are empty here, because interaction is wired
     * later by registerViewForInteraction in showNativeAd or showMaxNativeAd.
     */
    private fun startNativeLoad(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat2,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onReady: () -> Unit,
        onError: (Double) -> Unit,
        floorPrice: Double,
        index: Int,
        requestInfo: String,
        adMarkup: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // Native ads are created without an AdConfig, unlike the full-screen loaders.
            val vungleAd = NativeAd(context, adUnitId)
            vungleAd.adListener = object : NativeAdListener {
                override fun onAdLoaded(baseAd: BaseAd) {
                    // The wrapper is built only after load, because it reads the ad's title, body,
                    // rating and icon, which are available only at that point.
                    val ad = createNativeAd(vungleAd, context)
                    // The core receives the CrackleNativeAd wrapper rather than the SDK object.
                    // The show and destroy methods unwrap it again through ad.ad.
                    cacheLoadedAd(context, adFormat, ad, index, adUnitId, floorPrice, requestInfo, onError)
                    crackleAdViewAdListener.onAdLoaded(floorPrice)
                    onReady.invoke()
                }

                override fun onAdImpression(baseAd: BaseAd) {}

                override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                    crackleAdViewAdListener.onAdFailedToLoad(toAdsError(adError))
                }

                override fun onAdEnd(baseAd: BaseAd) {}

                override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {}

                override fun onAdStart(baseAd: BaseAd) {}

                override fun onAdClicked(baseAd: BaseAd) {}

                override fun onAdLeftApplication(baseAd: BaseAd) {}

            }
            // Empty markup becomes null, as in the other loaders.
            vungleAd.load(adMarkup.ifEmpty { null })
        }
    }

    /**
     * Translates core formats into SDK sizes. B, U, LB and LU map to BANNER, RB and RU to MREC,
     * and LeB and LeU to BANNER_LEADERBOARD. CB and CU request a custom size from their own w and
     * h. Any other format falls back to BANNER.
     */
    internal fun toVungleAdSize(adFormat: AdFormat2): VungleAdSize = when (adFormat) {
        is AdFormat2.B,
        is AdFormat2.U,
        is AdFormat2.LB,
        is AdFormat2.LU -> VungleAdSize.BANNER

        // These branches compare by equality rather than with is, so they match only values equal
        // to the objects named here.
        AdFormat2.RB,
        AdFormat2.RU -> VungleAdSize.MREC

        // Matched by equality, the same way as the MREC branch.
        AdFormat2.LeB,
        AdFormat2.LeU -> VungleAdSize.BANNER_LEADERBOARD

        is AdFormat2.CB -> VungleAdSize.getAdSizeWithWidthAndHeight(adFormat.w, adFormat.h)

        is AdFormat2.CU -> VungleAdSize.getAdSizeWithWidthAndHeight(adFormat.w, adFormat.h)

        else -> VungleAdSize.BANNER
    }

    /**
     * The name is passed into each CrackleNativeAd built by createNativeAd.
     */
    override val name: String get() = "11"

    /**
     * Tears down a banner on the main dispatcher, since the banner is a View. Objects that are not
     * VungleBannerView are ignored without a report.
     */
    override fun destroyBannerAd(bannerAd: Any) {
        // The teardown is posted to a coroutine, so the banner has not been finished yet when this
        // method returns.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            (bannerAd as? VungleBannerView)?.finishAd()
        }
    }

    /**
     * Bidding is not performed here, which matches isBidSupported returning false.
     */
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat2,
        floorPrice: Double,
        adMarkup: String,
        forceUnified: Boolean,
        requestInfo: String,
        crackleInAppListener: InAppListener
    ) {
        // No op
    }

    /**
     * The capability flags below are fixed constants and do not depend on initialization state or
     * configuration.
     */
    override fun canPassKeyValueInReporting(): Boolean = false

    override fun canSetFloorPrice(): Boolean = true

    override fun isAdAttributionEnabled(): Boolean = true

    override fun isAppOpenSupported(): Boolean = true

    /**
     * false here matches getBid being a no-op.
     */
    override fun isBidSupported(): Boolean = false

    /**
     * true here matches the loaders, which all store their results through cacheLoadedAd.
     */
    override fun isCachingSupported(): Boolean = true

    override fun isFSNSupported(): Boolean = false

    override fun isInterstitialSupported(): Boolean = true

    /**
     * Reports native support even though loadNativeAd does nothing. Native ads load only through
     * loadUnifiedAd with a non-empty nativeAdUnitId.
     */
    override fun isNativeAdSupported(): Boolean = true

    override fun isRewardedInterstitialSupported(): Boolean = true

    /**
     * Reports rewarded support while loadRewardedAd does nothing. showRewardedAd plays ads loaded
     * by the other full-screen loaders.
     */
    override fun isRewardedSupported(): Boolean = true
}
