/*
 * Adapts the IronSource LevelPlay SDK to the SSP interface. It reports which formats it can serve,
 * starts SDK initialization, loads banners, and shows interstitial and rewarded ads the SDK
 * already holds. Three companion AtomicBooleans gate concurrency and are read by the is…Supported
 * checks. bannerLoading lets only one banner load or stay live until a load error or destroyBanner
 * clears it. The interstitial and rewarded busy flags are cleared on show failure or by the
 * listener classes. Init, banner work and listener callbacks run on the main thread through the
 * process lifecycle scope, and failures reach callers as AdsError values built by toAdsError.
 */
package tech.jalvalor.s2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.WaterfallConfiguration
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import com.unity3d.mediation.LevelPlay
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.InAppListener
import tech.jalvalor.core_sdk.core.SettingsSnapshot
import tech.jalvalor.ironsource.BannerListener2
import tech.jalvalor.ironsource.InitRunner
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

class IronSourceSsp : SSP {

    /**
     * These capability answers are fixed; only the interstitial, rewarded and banner checks below
     * depend on runtime state.
     */
    override fun canSetFloorPrice(): Boolean = true
    override fun canPassKeyValueInReporting(): Boolean = false
    override fun isAdAttributionEnabled(): Boolean = true
    override fun isBidSupported(): Boolean = false
    override fun isCachingSupported(): Boolean = true
    override fun isAppOpenSupported(): Boolean = false
    override fun isRewardedInterstitialSupported(): Boolean = false
    /**
     * Returns false while interstitialBusy is set; the flag is cleared by showInterstitialAd's
     * failure path and by InterstitialAdListener2 on close or show failure.
     */
    override fun isInterstitialSupported(): Boolean = !interstitialBusy.get()
    override fun isRewardedSupported(): Boolean = !rewardedBusy.get()
    override fun isBannerAdSupported(adFormat: AdFormat2): Boolean {
        val typeSupposed = when (adFormat) {
            is AdFormat2.B,
            is AdFormat2.U,
            is AdFormat2.LB,
            is AdFormat2.LU,
            is AdFormat2.RB,
            is AdFormat2.RU,
            is AdFormat2.CB,
            is AdFormat2.CU,
            is AdFormat2.LeB,
            is AdFormat2.LeU,
                -> true

            else -> false
        }
        // Both conditions must hold, e.g. LB while another banner holds bannerLoading gives false,
        // and an unlisted format gives false whatever the flag.
        return typeSupposed && !bannerLoading.get()
    }

    override fun isNativeAdSupported(): Boolean = false
    override fun isFSNSupported(): Boolean = false

    override fun init(
        context: Context, appKey: String, classPath: String,
        crackleInitializationInfo: SettingsSnapshot, checkBid: () -> Unit) {

        // Initialization is launched on the main thread in the process-wide lifecycle scope, so
        // this returns before InitRunner finishes and the work is not tied to any Activity.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            InitRunner(appKey, context, crackleInitializationInfo, checkBid).run()
        }
    }

    /**
     * RewardedAdListener2 passes this value to SdkCore.cacheAd as the adapter name.
     */
    override val name: String get() = "9"

    // //////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////// UNIFIED /////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////

    override fun loadUnifiedAd(
        context: Context, adUnitId: String, adFormat: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener, showAd: () -> Unit,
        impressionCallback: (Double) -> Unit, minPrice: Double, serverExtra: Any,
        bid: Bundle, tmax: Int, isSetPartnerAdUnitIdSupported: Boolean,
        trackingId: String, adBidder: String, uniqueId: String) {
        // Only an Activity context updates the stored reference; any other context falls back to
        // the Activity stored earlier, if it is still alive.
        if (context is Activity) {
            setCurrentActivity(context)
        }
        val activity = getCurrentActivity()
        // With no live Activity, no banner is attempted and the listener gets code -1 and
        // "Internal Error".
        if (activity != null) {
            // When partner ad unit IDs are supported, the size is forced to U, which maps to
            // BANNER. Otherwise the first listed format is used, so an empty list throws
            // IndexOutOfBoundsException here.
            loadBanner(
                activity,
                adUnitId,
                if (isSetPartnerAdUnitIdSupported) AdFormat2.U()
                else adFormat[0],
                crackleAdViewAdListener,
                showAd,
                impressionCallback,
                minPrice,
                tmax,
                trackingId
            )
        } else {
            crackleAdViewAdListener.onAdFailedToLoad(toAdsError())
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////// BANNER /////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////
    companion object {
        /**
         * Companion state is static, so the busy flags and banner slot are shared by every IronSourceSsp
         * instance.
         */
        private val INSTANCE = IronSourceSsp()
        /**
         * Returns the single instance created with the companion.
         */
        fun getInstance(): IronSourceSsp {
            return INSTANCE
        }

        /**
         * Held weakly so a finished Activity can be garbage collected, after which
         * getCurrentActivity returns null.
         */
        private var activityRef: WeakReference<Activity>? = null

        fun getCurrentActivity(): Activity? {
            return activityRef?.get()
        }

        /**
         * Replaces any earlier reference, so the last Activity set is the one banners are created
         * in.
         */
        fun setCurrentActivity(newActivity: Activity) {
            activityRef = WeakReference(newActivity)
        }

        /**
         * Read by isInterstitialSupported and isRewardedSupported; both are cleared on show
         * failure, and the interstitial flag is also cleared on close.
         */
        internal val interstitialBusy = AtomicBoolean(false)
        internal val rewardedBusy = AtomicBoolean(false)

        // Only one banner may be loading or shown at a time
        private val bannerLoading = AtomicBoolean(false)
        /**
         * Maps an ad id to a callback; RewardedAdListener2.onAdReady stores its callback here
         * under its adId, replacing any earlier entry for that id.
         */
        internal val banners = mutableMapOf<String, () -> Unit>()
    }

    /**
     * Unknown formats fall back to BANNER. CB and CU carry their own size, e.g. CB with w=300 and
     * h=250 gives ISBannerSize(300, 250).
     */
    private fun mapBannerSize(adType: AdFormat2): ISBannerSize {
        return when (adType) {
            is AdFormat2.B,
            is AdFormat2.U -> ISBannerSize.BANNER

            is AdFormat2.LB,
            is AdFormat2.LU -> ISBannerSize.LARGE

            // These branches compare by equality with the RB, RU, LeB and LeU values rather than
            // by type check like the branches above.
            AdFormat2.RB,
            AdFormat2.RU -> ISBannerSize.RECTANGLE

            AdFormat2.LeB,
            AdFormat2.LeU -> ISBannerSize.SMART

            is AdFormat2.CB ->
                ISBannerSize(adType.w, adType.h)

            is AdFormat2.CU ->
                ISBannerSize(adType.w, adType.h)

            else -> ISBannerSize.BANNER
        }
    }

    private fun loadBanner(
        activity: Activity,
        partnerAdUnitId: String,
        adType: AdFormat2,
        unifiedAdListener: CrackleAdViewAdListener,
        showAd: () -> Unit,
        impressionCallback: (Double) -> Unit,
        minPrice: Double,
        tMax: Int,
        trackingId: String
    ) {
        // getAndSet tests and claims the slot in one atomic step, so of two concurrent calls only
        // one proceeds and the other fails at once with code -1.
        if (bannerLoading.getAndSet(true)) {
            unifiedAdListener.onAdFailedToLoad(toAdsError())
            return
        }
        // SDK banner work runs on the main thread after this method returns. In this class the
        // flag is cleared only by the catch below or by destroyBanner.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {



            try {
                // set floor
                setWaterfallFloor(minPrice, IronSource.AD_UNIT.BANNER)

                val size = mapBannerSize(adType)
                val bannerView: IronSourceBannerLayout = IronSource.createBanner(activity, size)
                // Callbacks from this load go to BannerListener2, which is given the layout, size,
                // this adapter, timeout, tracking id, unit id and all of the caller's callbacks.
                bannerView.levelPlayBannerListener = BannerListener2(bannerView, size, activity ,this@IronSourceSsp, adType,tMax, trackingId, partnerAdUnitId, showAd, impressionCallback, unifiedAdListener, )
                 IronSource.loadBanner(
                    bannerView,
                    partnerAdUnitId
                )

            } catch (throwable: Throwable) {
                // Any exception from setting the floor, creating the layout or loading is reported
                // with its stack trace. The slot is then released so later banner loads are not
                // blocked.
                SdkCore.reportSspException("${throwable.stackTraceToString()}","ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
                bannerLoading.set(false)
                unifiedAdListener.onAdFailedToLoad(toAdsError())
            }
        }
    }

    override fun loadBannerAd(
        context: Context, partnerAdUnitId: String, crackleAdSizes: List<AdFormat2>,
        bannerAdListener: CrackleAdViewAdListener, showAd: () -> Unit,
        impressionCallback: (Double) -> Unit, minPrice: Double, serverExtra: Any,
        bid: Bundle, tmax: Int, isSetPartnerAdUnitIdSupported: Boolean,
        trackingId: String, adBidder: String) {
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////// NATIVE AD ////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////

    override fun loadNativeAd(
        context: Context, partnerAdUnitId: String, nativeAdListener: CrackleAdViewAdListener,
        showAd: () -> Unit, impressionCallback: (Double) -> Unit, minPrice: Double,
        serverExtra: Any, bid: Bundle, tmax: Int,
        trackingId: String, adBidder: String) {
    }

    override fun showNativeAd(
        context: Context, ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): FrameLayout {
        return FrameLayout(context)
    }

    override fun destroyNativeAd(ad: CrackleNativeAd) {}

    // //////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////// APP OPEN AD ///////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////

    override fun loadAppOpenAd(
        context: Context, adUnitId: String, crackleAdListener: CrackleAdListener,
        showAd: () -> Unit, impressionCallback: (Double) -> Unit, minPrice: Double,
        serverExtra: Any, bid: Bundle, tmax: Int, trackingId: String
    ) {
    }

    override fun showAppOpenAd(
        activity: Activity, ad: Any, crackleAdListener: CrackleAdListener,
        impressionCallback: () -> Unit, dismissCallback: (Double) -> Unit
    ) {
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////// CACHING /////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////

    override fun loadInterstitialAd(
        context: Context, partnerAdUnitId: String, crackleAdListener: CrackleAdListener,
        showAd: () -> Unit, impressionCallback: (Double) -> Unit, minPrice: Double,
        serverExtra: Any, bid: Bundle, tmax: Int, trackingId: String, adBidder: String
    ) {
    }

    override fun showInterstitialAd(
        activity: Activity, ad: Any, crackleAdListener: CrackleAdListener,
        dismissCallback: () -> Unit, impressionCallback: (Double) -> Unit, tmax: Int
    ) {
        try {
            // Showing needs both a ready interstitial in the SDK and an ad handle that is a
            // String, which is passed to showInterstitial; any other type takes the failure path.
            if (IronSource.isInterstitialReady() && ad is String) {
                // Set before showing so this call's crackleAdListener receives the open, close and
                // failure events; it replaces any listener set by an earlier call.
                IronSource.setLevelPlayInterstitialListener(
                    InterstitialAdListener2(
                        crackleAdListener,this
                    )
                )
                IronSource.showInterstitial(activity, ad)
                // Returning skips the failure tail, leaving interstitialBusy to be cleared by
                // InterstitialAdListener2 on close or show failure.
                return
            } else {
                // Reached when the SDK has no interstitial ready or ad is not a String; the ad
                // value goes into the report.
                SdkCore.reportSspException("adInterstitial=${ad}","ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
            }
        } catch (throwable: Throwable) {
            SdkCore.reportSspException("${throwable.stackTraceToString()}","ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")

        }

        // Both the not-ready branch and a caught exception end here. It releases the busy flag and
        // signals failure to show with the default error.
        interstitialBusy.set(false)
        crackleAdListener.onAdFailedToShow(toAdsError())
    }

    override fun loadRewardedAd(
        context: Context, partnerAdUnitId: String, rewardedAdListener: CrackleAdListener,
        loadAd: () -> Unit, impressionCallback: (Double) -> Unit, minPrice: Double,
        serverExtra: Any, videoDuration: String, bid: Bundle, tmax: Int,
        trackingId: String, adBidder: String) {}

    override fun showRewardedAd(
        activity: Activity, ad: Any, crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener, dismissCallback: () -> Unit,
        impressionCallback: (Double) -> Unit, tmax: Int
    ) {
        try {
            // Uses the same gate as the interstitial path: a rewarded video must be available in
            // the SDK and ad must be a String.
            if (IronSource.isRewardedVideoAvailable() && ad is String) {
                // Registered before showing, with this call's ad listener, this adapter and
                // crackleUserRewardListener; it replaces any listener from an earlier call.
                IronSource.setLevelPlayRewardedVideoManualListener(
                    RewardedAdListener(
                        crackleAdListener,this,crackleUserRewardListener
                    )
                )
                IronSource.showRewardedVideo(activity, ad)
                // On success, rewardedBusy is left as it is; only the failure tail below clears it
                // in this method.
                return
            } else {
                SdkCore.reportSspException("adRewarded=${ad}","ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")

            }
        } catch (throwable: Throwable) {
            SdkCore.reportSspException("${throwable.stackTraceToString()}","ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")

        }
        // Clearing rewardedBusy here makes isRewardedSupported return true again after a failed
        // show.
        rewardedBusy.set(false)
        crackleAdListener.onAdFailedToShow(toAdsError())
    }

    override fun loadRewardedInterstitialAd(
        context: Context, adUnitId: String, crackleAdListener: CrackleAdListener,
        loadAd: () -> Unit, impressionCallback: (Double) -> Unit, minPrice: Double,
        serverExtra: Any, videoDuration: String, bid: Bundle, tmax: Int,
        trackingId: String, adBidder: String
    ) {
    }

    override fun showRewardedInterstitialAd(
        activity: Activity, ad: Any, crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener, dismissCallback: () -> Unit,
        impressionCallback: (Double) -> Unit, tmax: Int
    ) {}

    override fun getBid(context: Context, adUnitId: String, adFormat: AdFormat2, minPrice: Double, orientation: String, isSetPartnerAdUnitIdSupported: Boolean, videoDuration: String, crackleInAppListener: InAppListener) {}
    override fun registerWebView(webView: WebView) {}
    override fun showMaxNativeAd(context: Context, ad: CrackleNativeAd, nativeAd: View?, container: ViewGroup, mediaView: View?, clickableViews: List<View>
    ): ViewGroup {
        return FrameLayout(context)
    }




    /**
     * A positive floor is installed for the given ad unit. Zero or a negative value installs an
     * empty configuration, dropping any earlier floor, e.g. minPrice 0.0 on a banner load removes
     * a previous 1.5 floor.
     */
    internal fun setWaterfallFloor(floor: Double, adUnit: IronSource.AD_UNIT) {
        if (floor > 0) {
            val config = WaterfallConfiguration.builder()
                .setFloor(floor)
                .build()
            IronSource.setWaterfallConfiguration(config, adUnit)
        } else {
            IronSource.setWaterfallConfiguration(WaterfallConfiguration.empty(), adUnit)
        }
    }

    /**
     * The slot flag is cleared before the SDK call, so it is released even if destroyBanner
     * throws; such exceptions are swallowed.
     */
    internal fun destroyBanner(bannerAd: IronSourceBannerLayout){
        try {
            bannerLoading.set(false)
            IronSource.destroyBanner(bannerAd)
        } catch ( _ : Throwable ){

        }
    }

    /**
     * Work is posted to the main thread, so destruction happens after this returns. A
     * non-ViewGroup is only reported and nothing is destroyed.
     */
    override fun destroyBannerAd(bannerAd: Any) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                if (bannerAd is ViewGroup) {
                    // Handles a container whose first child is the banner layout; an empty
                    // container yields null here and matches no branch.
                    when (val adView = bannerAd.getChildAt(0)) {
                        is IronSourceBannerLayout -> {
                            destroyBanner(adView)
                        }
                    }
                    // A banner layout passed directly, rather than inside a container, is caught
                    // by this second check.
                    when (bannerAd) {
                        is IronSourceBannerLayout -> {
                            destroyBanner(bannerAd)
                        }
                    }
                } else {
                    SdkCore.reportSspException("anyDestroyBanner=${bannerAd.toString()}", "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0",)
                }
            } catch (throwable : Throwable){
                SdkCore.reportSspException("${throwable.stackTraceToString()}","ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
            }
        }


    }

    /**
     * A null error gives code -1 and "Internal Error". A non-null error keeps its code and also
     * its message, unless that is null, e.g. code 5 with a null message gives AdsError(5,
     * "Internal Error").
     */
    internal fun toAdsError(ironSourceError: IronSourceError? = null): AdsError {
        return AdsError(ironSourceError?.getErrorCode() ?: -1, ironSourceError?.getErrorMessage() ?: "Internal Error")
    }

    /**
     * Forwards interstitial show events to a CrackleAdListener, posting each onto the main thread.
     * The adapter is used only to build errors, and load, ready and show-succeeded events are
     * ignored.
     */
    class InterstitialAdListener2(
        private val listener: CrackleAdListener,
        private val adapter: IronSourceSsp
    ) : LevelPlayInterstitialListener {

        override fun onAdClicked(info: AdInfo?) {

            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                listener.onAdClicked()
            }

        }

        override fun onAdClosed(info: AdInfo?) {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                // The busy flag is cleared before onAdDismissed, so a dismiss handler that checks
                // isInterstitialSupported already sees true.
                IronSourceSsp.interstitialBusy.set(false)
                listener.onAdDismissed()
            }
        }

        override fun onAdOpened(info: AdInfo?) {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                listener.onAdDisplayed()
            }
        }

        override fun onAdShowFailed(
            error: IronSourceError?,
            info: AdInfo?
        ) {
            // The flag is released and the caller informed before the failure is reported to
            // SdkCore with the SDK's message.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                IronSourceSsp.interstitialBusy.set(false)
                listener.onAdFailedToShow(adapter.toAdsError(error))
                SdkCore.reportSspException(
                    "onAdShowFailedInterstitial=${error?.getErrorMessage()}",
                    "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
                )
            }
        }

        override fun onAdLoadFailed(error: IronSourceError?) = Unit

        override fun onAdReady(info: AdInfo?) = Unit

        /**
         * Display is signalled from onAdOpened, so this event adds nothing.
         */
        override fun onAdShowSucceeded(info: AdInfo?) = Unit
    }

    /**
     * Handles rewarded load results. On ready it caches the ad in SdkCore, stores the callback and
     * reports revenue and eCPM; on load failure it releases rewardedBusy. Click, close, open,
     * reward and show-failed events are ignored.
     */
    class RewardedAdListener2(
        private val context: Context,
        private val adapter: IronSourceSsp,
        private val adId: String,
        private val timeoutMs: Int,
        private val adTag: String,
        private val callback: () -> Unit,
        private val onRevenue: (Double) -> Unit,
        private val listener: CrackleAdListener
    ) : LevelPlayRewardedVideoManualListener {

        override fun onAdClicked(
            placement: Placement?,
            info: AdInfo?
        ) {
        }

        override fun onAdClosed(info: AdInfo?) = Unit

        override fun onAdLoadFailed(
            error: IronSourceError?
        ) {
            // rewardedBusy is cleared before the mapped SDK error is forwarded as a load failure.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                IronSourceSsp.rewardedBusy.set(false)
                listener.onAdFailedToLoad(adapter.toAdsError(error))
            }
        }

        override fun onAdOpened(info: AdInfo) = Unit

        override fun onAdReady(info: AdInfo?) {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                // SDK revenue is scaled by 1000 to give eCPM, e.g. revenue 0.0025 gives 2.5;
                // missing info or revenue gives 0.0.
                val ecpm = info?.revenue?.let { it * 1000 } ?: 0.0
                val ad = CrackleAd(ecpm, 0, 0)
                // A non-positive value falls back to 230
                SdkCore.cacheAd(
                    context.applicationContext,
                    adapter.name,
                    AdFormat2.R,
                    adId,
                    if (timeoutMs <= 0) 230 else timeoutMs,
                    adTag,
                    ad,
                    ""
                )
                // Replaces any callback stored earlier under the same adId.
                IronSourceSsp.banners[adId] = callback
                // onRevenue gets the raw revenue, not the scaled value, so in the 0.0025 example
                // this passes 0.0025 while onAdLoaded gets 2.5.
                onRevenue(info?.revenue ?: 0.0)
                // Called last, after the ad is cached and the callback stored.
                listener.onAdLoaded(ecpm)
            }
        }

        override fun onAdRewarded(
            placement: Placement?,
            info: AdInfo?
        ) {
        }

        override fun onAdShowFailed(
            error: IronSourceError?,
            info: AdInfo?
        ) = Unit
    }
}
