/*
 * Wraps the LevelPlay mediation SDK behind the SSP interface, so the core SDK can load, show and
 * destroy banner, native, interstitial, app-open and rewarded ads through one adapter. Most load
 * and show methods move onto the main thread through the process lifecycle scope and catch every
 * Throwable. A caught error is reported to SdkCore and turned into a default AdsError for the
 * caller's listener. A successful load passes the SDK object to cacheLoadedAd and then fires
 * onAdLoaded(floor) and onLoaded. The show methods later get that object back as Any, cast it and
 * replace its listener with one that forwards display, click, close and reward events. Floors are
 * set per ad unit through the waterfall configuration, except for banners, which carry the floor
 * in their own config.
 */
package tech.jalvalor.s2

import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.CrackleReward
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.WaterfallConfiguration
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.ErrorReporter
import tech.jalvalor.core_sdk.core.InAppListener
import tech.jalvalor.core_sdk.core.SettingsSnapshot
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.core_sdk.ssp.cacheLoadedAd

/**
 * One shared object is exposed as companion instance; the only member is the name getter, so all
 * mutable state sits in the companion maps and is shared by every caller.
 */
class LevelPlaySsp : SSP {

    /**
     * State here is shared across the whole process, so ads loaded by any caller land in the same
     * maps.
     */
    companion object {
        // Loaded full-screen ads, kept referenced by ad unit id
        private val ads = LinkedHashMap<String, Any>()

        // Impression callbacks by auction id, run once by ImpressionDataCacheListener
        internal val cache = mutableMapOf<String, () -> Unit>()

        val instance = LevelPlaySsp()
    }

    /**
     * Chooses the LevelPlay banner size from the requested format; anything not listed, such as
     * AO, falls back to BANNER. For example, a CB with w 300 and h 250 becomes
     * createCustomSize(300, 250).
     */
    private fun toAdSize(adFormat: AdFormat2): LevelPlayAdSize {
        return when (adFormat) {
            is AdFormat2.B,
            is AdFormat2.U -> LevelPlayAdSize.BANNER
            is AdFormat2.LB,
            is AdFormat2.LU -> LevelPlayAdSize.LARGE
            // RB and RU are matched with equals rather than an is check, unlike the other
            // branches.
            AdFormat2.RB,
            AdFormat2.RU -> LevelPlayAdSize.MEDIUM_RECTANGLE
            is AdFormat2.CB -> LevelPlayAdSize.createCustomSize(
                adFormat.w,
                adFormat.h
            )
            is AdFormat2.CU -> LevelPlayAdSize.createCustomSize(
                adFormat.w,
                adFormat.h
            )
            else -> LevelPlayAdSize.BANNER
        }
    }

    /**
     * With no argument, or a null error, the result is AdsError(-1, "Internal Error"). Exceptions,
     * not-ready shows and native load failures use this, since no LevelPlayAdError exists for
     * them. Given an SDK error with code 7, code 7 and its message are copied through unchanged.
     */
    internal fun toAdsError(levelPlayAdError: LevelPlayAdError? = null): AdsError {
        return AdsError(
            levelPlayAdError?.getErrorCode() ?: -1,
            levelPlayAdError?.getErrorMessage() ?: "Internal Error"
        )
    }

    /**
     * Builds the core native ad from a loaded LevelPlay ad. Only title, body, call to action,
     * advertiser, icon drawable and a media view are filled in, and every other slot is null.
     */
    private fun toCrackleNativeAd(ad: LevelPlayNativeAd, context: Context): CrackleNativeAd {
        val mediaView = LevelPlayMediaView(context)
        // The new media view goes into the ad's own view binder so showNativeAd can find it later
        // through nativeAdViewHolder. If the binder is null, only the CrackleNativeAd keeps a
        // reference to the view.
        ad.nativeAdViewBinder?.setMediaView(mediaView)
        // The raw LevelPlayNativeAd is kept as the first argument; destroyNativeAd, showNativeAd
        // and showMaxNativeAd read it back from ad.ad.
        return CrackleNativeAd(
            ad,
            name,
            null,
            ad.title,
            ad.body,
            ad.callToAction,
            null,
            null,
            ad.advertiser,
            null,
            ad.icon?.drawable,
            null,
            null,
            mediaView,
            null,
            null
        )
    }

    /**
     * Destruction is queued on the main thread, so it runs after this method returns. Any object
     * that is not a LevelPlayBannerAdView is ignored without an error.
     */
    override fun destroyBannerAd(bannerAd: Any) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            (bannerAd as? LevelPlayBannerAdView)?.destroy()
        }
    }

    /**
     * Same pattern as destroyBannerAd: a wrapped object that is not a LevelPlayNativeAd is skipped
     * without a report.
     */
    override fun destroyNativeAd(ad: CrackleNativeAd) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            (ad.ad as? LevelPlayNativeAd)?.destroyAd()
        }
    }

    /**
     * Sets the waterfall floor for one LevelPlay ad unit type before a load. It changes SDK-wide
     * state for that type, so the last call before a load decides the floor that load uses.
     */
    internal fun setFloorPrice(
        floor: Double,
        adUnit: IronSource.AD_UNIT
    ) {
        // Only a strictly positive floor is applied. For example, 1.25 builds a configuration with
        // floor 1.25, while 0.0 or -1.0 take the empty branch below.
        if (floor > 0.0) {
            IronSource.setWaterfallConfiguration(
                WaterfallConfiguration.builder().setFloor(floor).build(),
                adUnit
            )
            return
        }
        // A zero or negative floor replaces the configuration with the empty one instead of
        // leaving the previous call's floor in place.
        IronSource.setWaterfallConfiguration(WaterfallConfiguration.empty(), adUnit)
    }

    /**
     * Runs a second LevelPlay.init with the same app key and callback; init calls it after its
     * first failure. If this attempt also fails, the failure is only reported and the callback is
     * never invoked.
     */
    internal fun retryInit(context: Context, appKey: String, callback: () -> Unit, retry: Int = 0) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                LevelPlay.init(
                    context,
                    LevelPlayInitRequest.Builder(appKey).build(),
                    object : LevelPlayInitListener {
                        override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                            callback()
                        }

                        override fun onInitFailed(error: LevelPlayInitError) {
                            // The report carries the SDK version, read at the moment of failure,
                            // in its tag string.
                            SdkCore.reportSspException(error.errorMessage, "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                        }
                    }
                )
            } catch (e: Throwable) {
                SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
            }
        }
    }

    /**
     * Creates a LevelPlayBannerAdView for the given ad unit and size and loads it once. On success
     * the view itself is cached and the listeners are told, in this order: cacheLoadedAd,
     * onAdLoaded(floor), onLoaded.
     */
    private fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat2,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onLoaded: () -> Unit,
        onAdReceived: (Double) -> Unit,
        floor: Double,
        attempt: Int,
        placement: String
    ) {
        // The view is created and loaded on the main thread; any exception while building it is
        // caught below and reported as a load failure.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                // Banners carry their floor in the view config rather than through setFloorPrice,
                // and a negative floor is clamped to 0.0, so -2.0 becomes 0.0 and 0.5 stays 0.5.
                val config = LevelPlayBannerAdView.Config.Builder()
                    .setAdSize(toAdSize(adFormat))
                    .setPlacementName(placement)
                    .setBidFloor(if (floor > 0.0) floor else 0.0)
                    .build()
                val bannerView = LevelPlayBannerAdView(context, adUnitId, config)
                bannerView.setBannerListener(object : LevelPlayBannerAdViewListener {
                    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                        // Caching comes first, so the ad is stored before the caller hears that it
                        // loaded.
                        cacheLoadedAd(context, adFormat, bannerView, attempt, adUnitId, floor, placement, onAdReceived)
                        crackleAdViewAdListener.onAdLoaded(floor)
                        onLoaded()
                    }

                    // The SDK's own code and message are passed through here, unlike in the native
                    // path.
                    override fun onAdLoadFailed(error: LevelPlayAdError) {
                        crackleAdViewAdListener.onAdFailedToLoad(toAdsError(error))
                    }
                })
                // Auto refresh is paused before loading, so the cached view keeps the creative
                // that was loaded instead of replacing it on its own.
                bannerView.pauseAutoRefresh()
                bannerView.loadAd()
            } catch (e: Throwable) {
                // A throw here, for example from building the config, is reported and turned into
                // a failed load with the default error.
                SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                crackleAdViewAdListener.onAdFailedToLoad(toAdsError())
            }
        }
    }

    /**
     * This string is the SSP name given to each CrackleNativeAd built by toCrackleNativeAd.
     */
    override val name: String get() = "2"

    /**
     * Loads one native ad with the shared native floor and placement; the adUnitId is only passed
     * on to cacheLoadedAd. The extra argument is not read.
     */
    private fun loadNativeAd(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat2,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onLoaded: () -> Unit,
        onAdReceived: (Double) -> Unit,
        floor: Double,
        attempt: Int,
        placement: String,
        extra: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                // The floor is set on the NATIVE_AD ad unit type before the builder runs, so it
                // applies to the loadAd call below.
                setFloorPrice(floor, IronSource.AD_UNIT.NATIVE_AD)
                val nativeAd = LevelPlayNativeAd.Builder()
                    .withPlacementName(placement)
                    .withListener(object : LevelPlayNativeAdListener {
                        override fun onAdLoaded(loadedAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
                            // A success callback with a null ad is treated as a failed load, and
                            // nothing is cached.
                            if (loadedAd == null) {
                                crackleAdViewAdListener.onAdFailedToLoad(toAdsError())
                                return
                            }
                            // What gets cached is the CrackleNativeAd wrapper, not the raw
                            // LevelPlay ad, and it already holds its media view.
                            cacheLoadedAd(context, adFormat, toCrackleNativeAd(loadedAd, context), attempt, adUnitId, floor, placement, onAdReceived)
                            crackleAdViewAdListener.onAdLoaded(floor)
                            onLoaded()
                        }

                        // The IronSourceError is ignored, so native load failures always reach the
                        // caller as AdsError(-1, "Internal Error").
                        override fun onAdLoadFailed(failedAd: LevelPlayNativeAd?, error: IronSourceError?) {
                            crackleAdViewAdListener.onAdFailedToLoad(toAdsError())
                        }

                        override fun onAdClicked(clickedAd: LevelPlayNativeAd?, adInfo: AdInfo?) {}

                        override fun onAdImpression(shownAd: LevelPlayNativeAd?, adInfo: AdInfo?) {}
                    })
                    .build()
                nativeAd.loadAd()
            } catch (e: Throwable) {
                SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                crackleAdViewAdListener.onAdFailedToLoad(toAdsError())
            }
        }
    }

    /**
     * Starts LevelPlay with the app key on the main thread; classPath and
     * crackleInitializationInfo are not read. The callback fires only after a successful init,
     * from either the first attempt or the single retry.
     */
    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: SettingsSnapshot,
        callback: () -> Unit
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                LevelPlay.init(
                    context,
                    LevelPlayInitRequest.Builder(appKey).build(),
                    object : LevelPlayInitListener {
                        override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                            callback()
                        }

                        override fun onInitFailed(error: LevelPlayInitError) {
                            // A first failure is not reported; it only triggers one retry through
                            // retryInit, which reports if that attempt fails too.
                            retryInit(context, appKey, callback)
                        }
                    }
                )
            } catch (e: Throwable) {
                // An exception thrown by init itself is only reported; no retry runs and the
                // callback never fires.
                SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
            }
        }
    }

    /**
     * Accepts the eight formats that toAdSize names explicitly; any other format is refused here
     * even though toAdSize would fall back to BANNER.
     */
    override fun isBannerAdSupported(adFormat: AdFormat2): Boolean =
        adFormat is AdFormat2.B || adFormat is AdFormat2.U || adFormat is AdFormat2.LB ||
            adFormat is AdFormat2.LU || adFormat is AdFormat2.CB ||
            adFormat is AdFormat2.CU || adFormat is AdFormat2.RB ||
            adFormat is AdFormat2.RU

    /**
     * Loads an app-open ad as a LevelPlayInterstitialAd, using the INTERSTITIAL floor setting, and
     * caches it under the AO format.
     */
    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onLoaded: () -> Unit,
        onAdReceived: (Double) -> Unit,
        floor: Double,
        extras: Any,
        bundle: Bundle,
        attempt: Int,
        placement: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                // This shares the INTERSTITIAL waterfall floor, so it also replaces any floor set
                // by an interstitial load.
                setFloorPrice(floor, IronSource.AD_UNIT.INTERSTITIAL)
                val interstitialAd = LevelPlayInterstitialAd(adUnitId)
                // Keeps the ad referenced under its ad unit id. A later full-screen load with the
                // same id, of any format, replaces this entry.
                ads[adUnitId] = interstitialAd
                // This load listener stays in place only until a show method calls setListener
                // with its own listener.
                interstitialAd.setListener(object : LevelPlayInterstitialAdListener {
                    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                        cacheLoadedAd(context, AdFormat2.AO, interstitialAd, attempt, adUnitId, floor, placement, onAdReceived)
                        crackleAdListener.onAdLoaded(floor)
                        onLoaded()
                    }

                    override fun onAdLoadFailed(error: LevelPlayAdError) {
                        crackleAdListener.onAdFailedToLoad(toAdsError(error))
                    }

                    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {}
                })
                // The load runs after the listener is set, so every result reaches the callbacks
                // above.
                interstitialAd.loadAd()
            } catch (e: Throwable) {
                SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                crackleAdListener.onAdFailedToLoad(toAdsError())
            }
        }
    }

    /**
     * This overload has an empty body, so banner requests routed here produce no callback at all;
     * banners load through loadUnifiedAd.
     */
    override fun loadBannerAd(context: Context, adUnitId: String, adFormat: List<AdFormat2>, crackleAdViewAdListener: CrackleAdViewAdListener, onLoaded: () -> Unit, onAdReceived: (Double) -> Unit, floor: Double, extras: Any, bundle: Bundle, attempt: Int, useUnified: Boolean, placement: String, extra: String) = Unit

    /**
     * Forwards every argument, plus this adapter, to the nine-argument loadInterstitialAd on the
     * main thread; the extras, bundle and extra arguments are dropped.
     */
    override fun loadInterstitialAd(context: Context, adUnitId: String, crackleAdListener: CrackleAdListener, onLoaded: () -> Unit, onAdReceived: (Double) -> Unit, floor: Double, extras: Any, bundle: Bundle, attempt: Int, placement: String, extra: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            loadInterstitialAd(floor, adUnitId, crackleAdListener, this@LevelPlaySsp, context, attempt, placement, onLoaded, onAdReceived)
        }
    }

    /**
     * Empty body: native loads take effect only through loadUnifiedAd with a non-empty
     * nativeAdUnitId.
     */
    override fun loadNativeAd(context: Context, adUnitId: String, crackleAdViewAdListener: CrackleAdViewAdListener, onLoaded: () -> Unit, onAdReceived: (Double) -> Unit, floor: Double, extras: Any, bundle: Bundle, attempt: Int, placement: String, extra: String) = Unit

    /**
     * Empty body, so a plain rewarded load never calls any listener; rewarded ads load through
     * loadRewardedInterstitialAd.
     */
    override fun loadRewardedAd(context: Context, adUnitId: String, crackleAdListener: CrackleAdListener, onLoaded: () -> Unit, onAdReceived: (Double) -> Unit, floor: Double, extras: Any, data: String, bundle: Bundle, attempt: Int, placement: String, extra: String) = Unit

    /**
     * Loads a LevelPlayRewardedAd under the REWARDED_VIDEO floor and caches it under the RI
     * format. Both showRewardedAd and showRewardedInterstitialAd accept the result.
     */
    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onLoaded: () -> Unit,
        onAdReceived: (Double) -> Unit,
        floor: Double,
        extras: Any,
        data: String,
        bundle: Bundle,
        attempt: Int,
        extra: String,
        placement: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                // The floor is written to the rewarded video unit type, not to the interstitial
                // one.
                setFloorPrice(floor, IronSource.AD_UNIT.REWARDED_VIDEO)
                val rewardedAd = LevelPlayRewardedAd(adUnitId)
                // Shares the ads map, and its key space, with app-open ads.
                ads[adUnitId] = rewardedAd
                rewardedAd.setListener(object : LevelPlayRewardedAdListener {
                    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                        // The cached object is the raw rewarded ad, which the show methods cast
                        // back to LevelPlayRewardedAd.
                        cacheLoadedAd(context, AdFormat2.RI, rewardedAd, attempt, adUnitId, floor, placement, onAdReceived)
                        crackleAdListener.onAdLoaded(floor)
                        onLoaded()
                    }

                    override fun onAdLoadFailed(error: LevelPlayAdError) {
                        crackleAdListener.onAdFailedToLoad(toAdsError(error))
                    }

                    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {}

                    // Rewards earned during loading are ignored; only the show listener forwards
                    // them.
                    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {}
                })
                rewardedAd.loadAd()
            } catch (e: Throwable) {
                SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                crackleAdListener.onAdFailedToLoad(toAdsError())
            }
        }
    }

    /**
     * Routes a unified request to the native or banner loader. adFormat needs at least one entry,
     * because an empty list throws at adFormat[0] before any coroutine starts, except on the
     * banner path with useUnified set.
     */
    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onLoaded: () -> Unit,
        onAdReceived: (Double) -> Unit,
        floor: Double,
        extras: Any,
        bundle: Bundle,
        attempt: Int,
        useUnified: Boolean,
        placement: String,
        nativeAdUnitId: String,
        extra: String
    ) {
        // A native ad unit id selects the native path, otherwise a banner is loaded
        if (nativeAdUnitId.isNotEmpty()) {
            // The native path loads with nativeAdUnitId instead of adUnitId, and useUnified is not
            // used here.
            loadNativeAd(context, nativeAdUnitId, adFormat[0], crackleAdViewAdListener, onLoaded, onAdReceived, floor, attempt, placement, extra)
            return
        }
        // With useUnified set, the list is ignored and a new U() is used; otherwise the first
        // listed format is used. For example, [LB, B] gives LB, which toAdSize maps to LARGE.
        loadBannerAd(
            context,
            adUnitId,
            if (useUnified) AdFormat2.U() else adFormat[0],
            crackleAdViewAdListener,
            onLoaded,
            onAdReceived,
            floor,
            attempt,
            placement
        )
    }

    /**
     * Shows a cached app-open ad; onLoaded and onAdReceived are not called.
     */
    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onLoaded: () -> Unit,
        onAdReceived: (Double) -> Unit
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                // A wrong type throws ClassCastException, which the catch below turns into
                // onAdFailedToShow.
                val interstitialAd = ad as LevelPlayInterstitialAd
                // An ad that is no longer ready fails to show with the default error, and the
                // listener is left unchanged.
                if (!interstitialAd.isAdReady()) {
                    crackleAdListener.onAdFailedToShow(toAdsError())
                    return@launch
                }
                // Replacing the listener drops the load callbacks, so events after this point
                // reach only the show listener.
                interstitialAd.setListener(object : LevelPlayInterstitialAdListener {
                    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {}

                    override fun onAdLoadFailed(error: LevelPlayAdError) {}

                    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
                        crackleAdListener.onAdDisplayed()
                    }

                    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
                        crackleAdListener.onAdClicked()
                    }

                    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
                        crackleAdListener.onAdDismissed()
                    }
                })
                // showAd runs only after the new listener is in place, so the display event is not
                // missed.
                interstitialAd.showAd(activity)
            } catch (e: Throwable) {
                SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                crackleAdListener.onAdFailedToShow(toAdsError())
            }
        }
    }

    /**
     * Same flow as showAppOpenAd: cast, readiness check, listener swap, then show; attempt is not
     * read.
     */
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onLoaded: () -> Unit,
        onAdReceived: (Double) -> Unit,
        attempt: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                // Expects the object that loadInterstitialAd cached.
                val interstitialAd = ad as LevelPlayInterstitialAd
                if (!interstitialAd.isAdReady()) {
                    crackleAdListener.onAdFailedToShow(toAdsError())
                    return@launch
                }
                interstitialAd.setListener(object : LevelPlayInterstitialAdListener {
                    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {}

                    override fun onAdLoadFailed(error: LevelPlayAdError) {}

                    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
                        crackleAdListener.onAdDisplayed()
                    }

                    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
                        crackleAdListener.onAdClicked()
                    }

                    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
                        crackleAdListener.onAdDismissed()
                    }
                })
                interstitialAd.showAd(activity)
            } catch (e: Throwable) {
                SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                crackleAdListener.onAdFailedToShow(toAdsError())
            }
        }
    }

    /**
     * Wraps a LevelPlay native ad in a new NativeAdLayout and registers it; view, container,
     * adView and clickableViews are not read. It never throws: any failure returns an empty
     * FrameLayout.
     */
    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        view: View?,
        container: ViewGroup,
        adView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        try {
            val nativeAd = ad.ad
            // Only a LevelPlayNativeAd is handled; any other wrapped object is reported with its
            // string form before the fallback.
            if (nativeAd is LevelPlayNativeAd) {
                val layout = NativeAdLayout(context)
                layout.registerNativeAdViews(nativeAd)
                return layout
            }
            SdkCore.reportSspException("adMaxNative=$ad", "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
        } catch (e: Throwable) {
            SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
        }
        // Reached on a type mismatch or an exception, so callers always get a ViewGroup.
        return FrameLayout(context)
    }

    /**
     * Inflates the caller's layout, fills each asset view from the ad, registers the views with a
     * NativeAdLayout and returns it. An id of -1 skips that asset. Each asset has its own try, so
     * one missing or wrongly typed view is reported without stopping the rest.
     */
    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        try {
            val nativeAd = ad.ad
            if (nativeAd is LevelPlayNativeAd) {
                val layout = NativeAdLayout(context)
                // With a null root, the root layout_ attributes in the XML are not applied to the
                // inflated view.
                val view = LayoutInflater.from(context).inflate(crackleNativeAdViewBinder.layoutResourceId, null)
                try {
                    if (crackleNativeAdViewBinder.headlineTextViewId != -1) {
                        // A missing id makes findViewById return null and !! throw, which skips
                        // this asset and reports it; a view of the wrong type throws
                        // ClassCastException with the same result.
                        val headlineView = view.findViewById<TextView>(crackleNativeAdViewBinder.headlineTextViewId)!!
                        if (nativeAd.title != null) {
                            headlineView.text = nativeAd.title
                            layout.setTitleView(headlineView)
                        } else {
                            headlineView.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                }
                try {
                    if (crackleNativeAdViewBinder.callToActionButtonId != -1) {
                        val callToActionView = view.findViewById<View>(crackleNativeAdViewBinder.callToActionButtonId)!!
                        // A call-to-action view that is not a TextView, such as an image button,
                        // is registered without text. A TextView gets the text as well.
                        if (callToActionView !is TextView && nativeAd.callToAction != null) {
                            layout.setCallToActionView(callToActionView)
                        } else if (callToActionView is TextView && nativeAd.callToAction != null) {
                            callToActionView.text = nativeAd.callToAction
                            layout.setCallToActionView(callToActionView)
                        } else {
                            // No call-to-action text hides the view but keeps its space, because
                            // INVISIBLE is used rather than GONE.
                            callToActionView.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                }
                try {
                    // The media view comes from the ad's binder, where toCrackleNativeAd placed it
                    // at load time.
                    if (crackleNativeAdViewBinder.mediaContentViewGroupId != -1) {
                        val mediaContainer = view.findViewById<FrameLayout>(crackleNativeAdViewBinder.mediaContentViewGroupId)!!
                        val mediaView = nativeAd.nativeAdViewBinder?.nativeAdViewHolder?.mediaView
                        if (mediaView != null) {
                            val boundMediaView = nativeAd.nativeAdViewBinder?.nativeAdViewHolder?.mediaView
                            layout.setMediaView(boundMediaView)
                            // A view can have only one parent, so if the media view is already
                            // attached somewhere, addView throws and this asset goes through the
                            // report path.
                            mediaContainer.addView(boundMediaView)
                        } else {
                            // With no media view, the layout is given null and the container is
                            // hidden.
                            layout.setMediaView(null)
                            mediaContainer.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                }
                try {
                    // Body handling matches the headline: null text hides the view, and any other
                    // text is shown and registered.
                    if (crackleNativeAdViewBinder.bodyTextViewId != -1) {
                        val bodyView = view.findViewById<TextView>(crackleNativeAdViewBinder.bodyTextViewId)!!
                        if (nativeAd.body != null) {
                            bodyView.text = nativeAd.body
                            layout.setBodyView(bodyView)
                        } else {
                            bodyView.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                }
                try {
                    if (crackleNativeAdViewBinder.iconImageViewId != -1) {
                        val iconView = view.findViewById<ImageView>(crackleNativeAdViewBinder.iconImageViewId)!!
                        if (nativeAd.icon != null) {
                            // The icon view gets the drawable from the LevelPlay icon wrapper,
                            // which may be null even when the icon itself is not.
                            iconView.setImageDrawable(nativeAd.icon?.drawable)
                            layout.setIconView(iconView)
                        } else {
                            iconView.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                }
                try {
                    if (crackleNativeAdViewBinder.advertiserTextViewId != -1) {
                        val advertiserView = view.findViewById<TextView>(crackleNativeAdViewBinder.advertiserTextViewId)!!
                        val advertiser: CharSequence? = nativeAd.advertiser
                        // The advertiser field alone also hides on an empty string; the other text
                        // fields hide only on null.
                        if (!advertiser.isNullOrEmpty()) {
                            advertiserView.text = nativeAd.advertiser
                            layout.setAdvertiserView(advertiserView)
                        } else {
                            advertiserView.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Throwable) {
                    SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                }
                // The layout is cleared, then given the inflated view, and registration comes
                // last, so it covers the views set above.
                layout.removeAllViews()
                layout.addView(view)
                layout.registerNativeAdViews(nativeAd)
                return layout
            }
        } catch (e: Throwable) {
            SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
        }
        // Reached only when the wrapped ad is not a LevelPlayNativeAd or an exception escaped the
        // per-asset blocks.
        return FrameLayout(context)
    }

    /**
     * Shows a cached rewarded ad and forwards display, click, close and reward events; attempt,
     * onLoaded and onAdReceived are not read.
     */
    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onLoaded: () -> Unit,
        onAdReceived: (Double) -> Unit,
        attempt: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                // Expects the LevelPlayRewardedAd cached by loadRewardedInterstitialAd.
                val rewardedAd = ad as LevelPlayRewardedAd
                if (!rewardedAd.isAdReady()) {
                    crackleAdListener.onAdFailedToShow(toAdsError())
                    return@launch
                }
                // This replaces the load listener, so only the show events below reach the caller.
                rewardedAd.setListener(object : LevelPlayRewardedAdListener {
                    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {}

                    override fun onAdLoadFailed(error: LevelPlayAdError) {}

                    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
                        crackleAdListener.onAdDisplayed()
                    }

                    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
                        crackleAdListener.onAdClicked()
                    }

                    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
                        crackleAdListener.onAdDismissed()
                    }

                    // The reward amount and name from LevelPlay are dropped; the caller always
                    // receives a default CrackleReward.
                    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
                        crackleUserRewardListener.onUserRewarded(CrackleReward())
                    }
                })
                rewardedAd.showAd(activity)
            } catch (e: Throwable) {
                SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                crackleAdListener.onAdFailedToShow(toAdsError())
            }
        }
    }

    /**
     * Same as showRewardedAd and takes the same object type, so either show method can present an
     * ad loaded by loadRewardedInterstitialAd.
     */
    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onLoaded: () -> Unit,
        onAdReceived: (Double) -> Unit,
        attempt: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                val rewardedAd = ad as LevelPlayRewardedAd
                if (!rewardedAd.isAdReady()) {
                    crackleAdListener.onAdFailedToShow(toAdsError())
                    return@launch
                }
                rewardedAd.setListener(object : LevelPlayRewardedAdListener {
                    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {}

                    override fun onAdLoadFailed(error: LevelPlayAdError) {}

                    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
                        crackleAdListener.onAdDisplayed()
                    }

                    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
                        crackleAdListener.onAdClicked()
                    }

                    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
                        crackleAdListener.onAdDismissed()
                    }

                    // Each onAdRewarded call produces one onUserRewarded with a default
                    // CrackleReward.
                    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
                        crackleUserRewardListener.onUserRewarded(CrackleReward())
                    }
                })
                rewardedAd.showAd(activity)
            } catch (e: Throwable) {
                SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                crackleAdListener.onAdFailedToShow(toAdsError())
            }
        }
    }

    /**
     * Key-value pairs are not passed in reporting for this SSP.
     */
    override fun canPassKeyValueInReporting(): Boolean = false

    /**
     * Reports true, which matches the floors applied by setFloorPrice and the banner config.
     */
    override fun canSetFloorPrice(): Boolean = true

    /**
     * Empty body, so no InAppListener callback is ever made; this is consistent with
     * isBidSupported returning false.
     */
    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat2,
        floor: Double,
        extra: String,
        flag: Boolean,
        placement: String,
        crackleInAppListener: InAppListener
    ) {
    }

    /**
     * The capability flags below are constants: only bidding and FSN are refused.
     */
    override fun isAdAttributionEnabled(): Boolean = true

    override fun isAppOpenSupported(): Boolean = true

    override fun isBidSupported(): Boolean = false

    override fun isCachingSupported(): Boolean = true

    override fun isFSNSupported(): Boolean = false

    override fun isInterstitialSupported(): Boolean = true

    override fun isNativeAdSupported(): Boolean = true

    override fun isRewardedInterstitialSupported(): Boolean = true

    override fun isRewardedSupported(): Boolean = true

    /**
     * Empty body: WebViews passed here are not registered with LevelPlay.
     */
    override fun registerWebView(webView: WebView) {
    }
}
