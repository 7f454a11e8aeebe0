/*
 * Bridges the MBridge ad SDK to the core SSP contract. Load methods build an SDK handler or view,
 * attach a listener that turns SDK callbacks into CrackleAdListener or CrackleAdViewAdListener
 * calls, and hand loaded objects to cacheLoadedAd. Show methods get those objects back, cast them
 * to the SDK type, swap in a show-time listener and display them. Most SDK work runs in coroutines
 * on the main dispatcher of the process lifecycle scope, so callers return before loading or
 * showing starts. The flags ready, started and loading on Constants.instance act as single-slot
 * guards: the is...Supported checks read them, and load, show, failure and close paths set or
 * clear them.
 */
package tech.jalvalor.s5

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.mbridge.msdk.nativex.view.BaseMBMediaView
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.widget.MBAdChoice
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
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

/**
 * Holds no fields of its own; all shared load and show state lives on Constants.instance, so any
 * two instances would see the same flags and maps. Every caught Throwable is passed to
 * AdController.reportSspException with the same tag string and is not rethrown.
 */
class MintegralSsp : SSP {

    companion object {
        /**
         * Single shared adapter object; the private setter means only this class can replace it,
         * so callers reach it through instance.
         */
        var instance =
                MintegralSsp()
            private set
    }

    override fun canPassKeyValueInReporting(): Boolean {
        return false
    }

    override fun canSetFloorPrice(): Boolean {
        return true
    }

    /**
     * The release runs later on the main dispatcher, so the banner is not yet released when this
     * returns. Objects that are not an MBBannerView are ignored without a report.
     */
    override fun destroyBannerAd(bannerView: Any) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                if (bannerView is MBBannerView) {
                    bannerView.release()
                }
            } catch (t: Throwable) {
                AdController.reportSspException(
                    t.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    }

    /**
     * Runs on the caller's thread, unlike destroyBannerAd. A loader of any other type throws
     * nothing but is still reported, with the native ad's string form as the message.
     */
    override fun destroyNativeAd(nativeAd: CrackleNativeAd) {
        try {
            val oldNativeHandler = nativeAd.adLoader
            if (oldNativeHandler is MBNativeHandler) {
                oldNativeHandler.release()
            } else {
                AdController.reportSspException(
                    "adDestroyNative=$nativeAd",
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        } catch (th: Throwable) {
            AdController.reportSspException(
                th.stackTraceToString(),
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        }
    }

    override fun getBid(
        context: Context,
        adUnit: String,
        adFormat: AdFormat2,
        price: Double,
        requestId: String,
        init: Boolean,
        key: String,
        bidCallback: InAppListener
    ) {
    }

    /**
     * This value is also passed as the network name into every CrackleNativeAd built by
     * createNativeAd.
     */
    override val name: String
        get() {
        return "12"
        }

    override fun init(
        context: Context,
        publisherId: String,
        ssp: String,
        crackleInitializationInfo: SettingsSnapshot,
        init: () -> Unit
    ) {
        // Initialisation is delegated entirely to MintegralBidSsp.instance with the same arguments and
        // completion callback.
        MintegralBidSsp.instance
            .init(context, publisherId, ssp, crackleInitializationInfo, init)
    }

    override fun isAdAttributionEnabled(): Boolean {
        return true
    }

    /**
     * True only while no app open load is pending or held. loadAppOpenAd sets ready, and the load
     * failure, exception, show success, show failure and dismiss paths clear it.
     */
    override fun isAppOpenSupported(): Boolean {
        return !Constants.instance.ready.get()
    }

    /**
     * Accepts the same ten formats that getBannerSize maps to explicit sizes. Any other format is
     * refused here, although getBannerSize would fall back to its default size for it.
     */
    override fun isBannerAdSupported(adFormat: AdFormat2): Boolean {
        return when (adFormat) {
            is AdFormat2.B -> true
            is AdFormat2.U -> true
            is AdFormat2.LB -> true
            is AdFormat2.LU -> true
            is AdFormat2.RB -> true
            is AdFormat2.RU -> true
            is AdFormat2.CB -> true
            is AdFormat2.CU -> true
            is AdFormat2.LeB -> true
            is AdFormat2.LeU -> true
            else -> false
        }
    }

    override fun isBidSupported(): Boolean {
        return false
    }

    override fun isCachingSupported(): Boolean {
        return true
    }

    override fun isFSNSupported(): Boolean {
        return false
    }

    /**
     * Reads the loading flag, which showInterstitialAd clears on show failure and on close.
     */
    override fun isInterstitialSupported(): Boolean {
        return !Constants.instance.loading.get()
    }

    override fun isNativeAdSupported(): Boolean {
        return true
    }

    override fun isRewardedInterstitialSupported(): Boolean {
        return false
    }

    /**
     * Reads started, the same flag that loadRewardedInterstitialAd sets and that both rewarded
     * show paths clear, so rewarded and rewarded interstitial requests share one slot.
     */
    override fun isRewardedSupported(): Boolean {
        return !Constants.instance.started.get()
    }

    /**
     * Fails at once, without launching anything, when ready is already set. Otherwise ready is set
     * on the caller's thread before the coroutine starts, so a second call made before this load
     * finishes is also refused.
     */
    override fun loadAppOpenAd(
        context: Context,
        adUnit: String,
        adListener: CrackleAdListener,
        load: () -> Unit,
        fail: (Double) -> Unit,
        price: Double,
        sspKey: Any,
        extras: Bundle,
        timeout: Int,
        requestId: String
    ) {
        // Only one app open ad is kept loaded at a time
        if (Constants.instance.ready.get()) {
            adListener.onAdFailedToLoad(
                createInternalError()
            )
            return
        }
        // The app key is applied on the caller's thread before the handler is built, and it comes
        // from Constants.instance.sdkKey, not from sspKey.
        context.applyAppKey(Constants.instance.sdkKey
        )
        Constants.instance.ready.set(true)
        // From here on all SDK work is deferred, so the method returns before the splash handler
        // exists.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                // sspKey must be an Array with a String at index 1. A ClassCastException here is
                // caught and reported, and no listener callback runs.
                val splashHandler = MBSplashHandler(
                    (sspKey as Array<Any>)[1] as String,
                    adUnit
                ).apply {
                    setSplashLoadListener(object : MBSplashLoadListener {

                        // Both isBiding values 0 and 1 cache the handler under AdFormat2.AO and
                        // then report the price. Any other value leaves the listener silent, and
                        // ready stays set.
                        override fun onLoadSuccessed(ids: MBridgeIds?, isBiding: Int) {
                            if (isBiding == 0) {
                                cacheLoadedAd(context, AdFormat2.AO, this@apply, timeout, adUnit, price, requestId, fail)
                                adListener.onAdLoaded(price)
                            } else if (isBiding == 1) {
                                cacheLoadedAd(context, AdFormat2.AO, this@apply, timeout, adUnit, price, requestId, fail)
                                adListener.onAdLoaded(price)
                            }
                        }

                        // Clearing ready lets the next app open load proceed. A null SDK message
                        // becomes an empty string in the error.
                        override fun onLoadFailed(
                            ids: MBridgeIds?,
                            msg: String?,
                            isBiding: Int
                        ) {
                            Constants.instance.ready.set(false)
                            adListener.onAdFailedToLoad(AdsError(-1, msg.orEmpty()))
                        }

                        override fun isSupportZoomOut(ids: MBridgeIds?, support: Boolean) = Unit
                    })
                }
                // The handler is preloaded before it is stored. The store is queued as a separate
                // main-thread coroutine, so the requestId entry in Constants.instance.appOpen
                // appears only after this coroutine has finished.
                splashHandler.preLoad()
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    Constants.instance.appOpen[requestId] = splashHandler
                }
            } catch (th: Throwable) {
                // Any failure while building or preloading the handler frees the slot, so later
                // app open loads are not blocked.
                Constants.instance.ready.set(false)
                AdController.reportSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    }

    override fun loadBannerAd(
        context: Context,
        unifiedPlacementId: String,
        adFormats: List<AdFormat2>,
        adListener: CrackleAdViewAdListener,
        load: () -> Unit,
        fail: (Double) -> Unit,
        price: Double,
        sspKey: Any,
        extras: Bundle,
        timeout: Int,
        refresh: Boolean,
        requestId: String,
        unifiedAdUnit: String
    ) {
    }

    /**
     * This method checks and sets no guard flag itself. It applies the app key on the caller's
     * thread and hands the rest to loadInterstitialAdJob on the main dispatcher.
     */
    override fun loadInterstitialAd(
        context: Context,
        adUnit: String,
        adListener: CrackleAdListener,
        load: () -> Unit,
        fail: (Double) -> Unit,
        price: Double,
        sspKey: Any,
        extras: Bundle,
        timeout: Int,
        requestId: String,
        unifiedAdUnit: String
    ) {
        context.applyAppKey(Constants.instance.sdkKey)
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // adUnit fills two argument positions and this adapter is passed as the SSP. requestId
            // and unifiedAdUnit are not passed on.
            loadInterstitialAdJob(adUnit, context, sspKey, adListener, this@MintegralSsp, price, timeout, adUnit, fail)
        }
    }

    override fun loadNativeAd(
        context: Context,
        unifiedPlacementId: String,
        adListener: CrackleAdViewAdListener,
        load: () -> Unit,
        fail: (Double) -> Unit,
        price: Double,
        sspKey: Any,
        extras: Bundle,
        timeout: Int,
        requestId: String,
        unifiedAdUnit: String
    ) {
    }

    override fun loadRewardedAd(
        context: Context,
        adUnit: String,
        adListener: CrackleAdListener,
        load: () -> Unit,
        fail: (Double) -> Unit,
        price: Double,
        sspKey: Any,
        userId: String,
        extras: Bundle,
        timeout: Int,
        customData: String,
        requestId: String
    ) {
    }

    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnit: String,
        adListener: CrackleAdListener,
        load: () -> Unit,
        fail: (Double) -> Unit,
        price: Double,
        sspKey: Any,
        userId: String,
        extras: Bundle,
        timeout: Int,
        customData: String,
        requestId: String
    ) {
        // started works as a one-slot lock for the rewarded video handler. A request made while
        // one is loading, loaded or showing fails at once with createInternalError, and no
        // coroutine is launched.
        if (Constants.instance.started.get()) {
            adListener.onAdFailedToLoad(createInternalError())
            return
        }
        context.applyAppKey(Constants.instance.sdkKey)
        Constants.instance.started.set(true)
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                // sspKey must be an Array whose element 1 is a String. Any other shape throws
                // inside the try and is only reported; no listener callback fires.
                val rv = MBRewardVideoHandler(
                    context,
                    (sspKey as Array<Any>)[1] as String,
                    adUnit
                ).apply {
                    setRewardVideoListener(object : RewardVideoListener {
                        override fun onLoadSuccess(ids: MBridgeIds?) {

                        }

                        // The handler is cached and the price reported only on onVideoLoadSuccess;
                        // onLoadSuccess does nothing.
                        override fun onVideoLoadSuccess(ids: MBridgeIds?) {
                            cacheLoadedAd(context, AdFormat2.R, this@apply, timeout, adUnit, price, requestId, fail)
                            adListener.onAdLoaded(price)
                        }

                        // This load-time listener also forwards show and close events.
                        // showRewardedAd and showRewardedInterstitialAd replace it before showing.
                        override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
                            adListener.onAdFailedToShow(AdsError(-1, errorMsg.orEmpty()))
                        }

                        override fun onVideoLoadFail(ids: MBridgeIds?, errorMsg: String?) {
                            Constants.instance.started.set(false)
                            adListener.onAdFailedToLoad(AdsError(-1, errorMsg.orEmpty()))
                        }

                        override fun onAdShow(ids: MBridgeIds?) {
                            adListener.onAdDisplayed()
                        }

                        // Clearing started here and in onVideoLoadFail frees the slot for the next
                        // rewarded request.
                        override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
                            Constants.instance.started.set(false)
                            adListener.onAdDismissed()
                        }

                        override fun onVideoAdClicked(ids: MBridgeIds?) {
                            adListener.onAdClicked()
                        }

                        override fun onEndcardShow(ids: MBridgeIds?) {

                        }

                        override fun onVideoComplete(ids: MBridgeIds?) {

                        }
                    })
                }
                rv.load()
                // The handler is stored under requestId in Constants.instance.rewarded by a
                // separately queued main-thread coroutine, after load() has been called.
                ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                    Constants.instance.rewarded[requestId] =
                        rv
                }
            } catch (th: Throwable) {
                // Frees the started slot so this failure does not block later rewarded requests.
                Constants.instance.started.set(false)
                AdController.reportSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    }

    /**
     * Picks the native path when unifiedAdUnit is non-empty and the banner path otherwise. Only
     * adFormats[0] is read, so an empty list throws here on the caller's thread, outside any try.
     */
    override fun loadUnifiedAd(
        context: Context,
        unifiedPlacementId: String,
        adFormats: List<AdFormat2>,
        adListener: CrackleAdViewAdListener,
        load: () -> Unit,
        fail: (Double) -> Unit,
        price: Double,
        sspKey: Any,
        extras: Bundle,
        timeout: Int,
        refresh: Boolean,
        requestId: String,
        unifiedAdUnit: String,
        placementId: String
    ) {
        if (unifiedAdUnit.isNotEmpty()) {
            loadNativeInternal(
                context,
                unifiedAdUnit,
                adFormats[0],
                adListener,
                load,
                fail,
                price,
                timeout,
                requestId,
                placementId
            )
        } else {
            // A refresh always loads with AdFormat2.U and ignores the requested format. For
            // example, a refresh of a CB request gets the size getBannerSize gives for U, not the
            // custom width and height.
            loadBannerInternal(
                context,
                unifiedPlacementId,
                if (refresh) AdFormat2.U() else adFormats[0],
                adListener,
                load,
                fail,
                price,
                timeout,
                requestId,
                placementId
            )
        }
    }

    override fun registerWebView(webView: WebView) {
    }

    /**
     * The splash is shown inside the activity's android.R.id.content view. splashAd must be the
     * MBSplashHandler cached by loadAppOpenAd; otherwise the cast fails and is only reported.
     */
    override fun showAppOpenAd(
        activity: Activity,
        splashAd: Any,
        adListener: CrackleAdListener,
        show: () -> Unit,
        fail: (Double) -> Unit
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                val splashHandler = (splashAd as MBSplashHandler).apply {
                    setSplashShowListener(object : MBSplashShowListener {
                        override fun onShowFailed(ids: MBridgeIds?, msg: String?) {
                            // A show failure is reported through onAdFailedToShow, and ready is
                            // cleared so a new app open load may start.
                            Constants.instance.ready.set(false)
                            adListener.onAdFailedToShow(AdsError(-1, msg.orEmpty()))
                        }

                        // ready is cleared once the ad is on screen, so a new app open load can
                        // begin while this one is still displayed. show() runs after
                        // onAdDisplayed.
                        override fun onShowSuccessed(ids: MBridgeIds?) {
                            Constants.instance.ready.set(false)
                            adListener.onAdDisplayed()
                            show()
                        }

                        // The handler is destroyed before ready is cleared and before the listener
                        // is told of the dismissal.
                        override fun onDismiss(ids: MBridgeIds?, type: Int) {
                            splashAd.onDestroy()
                            Constants.instance.ready.set(false)
                            adListener.onAdDismissed()
                        }

                        override fun onAdClicked(ids: MBridgeIds?) {
                            adListener.onAdClicked()
                        }

                        override fun onAdTick(ids: MBridgeIds?, time: Long) {

                        }

                        override fun onZoomOutPlayStart(ids: MBridgeIds?) = Unit

                        override fun onZoomOutPlayFinish(ids: MBridgeIds?) = Unit
                    })
                }
                splashHandler.show(
                    activity.findViewById<ViewGroup>(
                        android.R.id.content
                    )
                )

            } catch (th: Throwable) {
                AdController.reportSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    }

    /**
     * Replaces the handler's listener with one where only display, show failure and close reach
     * adListener. A failed cast or show is reported, and no listener call follows.
     */
    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        adListener: CrackleAdListener,
        show: () -> Unit,
        fail: (Double) -> Unit,
        timeout: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                val interstitialHandler = (ad as MBNewInterstitialHandler).apply {
                    setInterstitialVideoListener(object : NewInterstitialListener {
                        override fun onLoadCampaignSuccess(ids: MBridgeIds?) = Unit

                        override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String?) = Unit

                        override fun onAdShow(ids: MBridgeIds?) {
                            adListener.onAdDisplayed()
                            show()
                        }

                        // loading is cleared on show failure and on close, which lets
                        // isInterstitialSupported report true again.
                        override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
                            Constants.instance.loading.set(false)
                            adListener.onAdFailedToShow(AdsError(-1, errorMsg.orEmpty()))
                        }

                        override fun onResourceLoadSuccess(ids: MBridgeIds?) = Unit

                        override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
                            Constants.instance.loading.set(false)
                            adListener.onAdDismissed()
                        }

                        override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {

                        }

                        override fun onAdClicked(ids: MBridgeIds?) {

                        }

                        override fun onEndcardShow(ids: MBridgeIds?) {

                        }

                        override fun onVideoComplete(ids: MBridgeIds?) {

                        }

                    })
                }
                interstitialHandler.show()
            } catch (th: Throwable) {
                AdController.reportSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    }

    /**
     * Returns a new empty FrameLayout at once. Registering mainView and clickableViewList with the
     * native handler happens later on the main dispatcher and never touches the returned layout.
     */
    override fun showMaxNativeAd(
        activity: Context,
        nativeAd: CrackleNativeAd,
        customView: View?,
        mainView: ViewGroup,
        nativeView: View?,
        clickableViewList: List<View>
    ): ViewGroup {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                (nativeAd.adLoader as MBNativeHandler)
                    .registerView(
                        mainView,
                        clickableViewList,
                        nativeAd.ad as Campaign
                    )
            } catch (th: Throwable) {
                AdController.reportSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
        return FrameLayout(
            activity
        )
    }

    /**
     * Builds the ad view synchronously on the caller's thread from the binder layout. A loader
     * that is not an MBNativeHandler, or any other throw outside the per-field blocks, lands in
     * the outer catch and yields an empty FrameLayout. An ad object that is not a Campaign also
     * yields an empty FrameLayout.
     */
    override fun showNativeAd(
        activity: Context,
        nativeAd: CrackleNativeAd,
        adViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        return try {
            val data = nativeAd.ad
            val nativeHandler = nativeAd.adLoader as MBNativeHandler
            if (data is Campaign) {
                // Root container that fills its parent. The inflated layout and the AdChoice badge
                // are both added to it at the end.
                var openFrag = FrameLayout(
                    activity
                )
                openFrag.layoutParams = FrameLayout.LayoutParams(
                    MATCH_PARENT,
                    MATCH_PARENT
                )

                // Inflated with no parent, so the layout root gets no layout params from a
                // container. It is attached to openFrag only near the end of the method.
                val innerView = LayoutInflater.from(activity)
                    .inflate(
                        adViewBinder.layoutResourceId,
                        null as ViewGroup?
                    )

                // The AdChoice view is bound to the same Campaign and pinned to the top-end corner
                // of openFrag.
                val adChoice = MBAdChoice(
                    activity
                ).also {
                    it.setCampaign(data)
                }
                adChoice.layoutParams = FrameLayout.LayoutParams(
                    WRAP_CONTENT,
                    WRAP_CONTENT
                ).apply {
                    gravity = Gravity.END or Gravity.TOP
                }

                var adMedia: BaseMBMediaView?
                if (adViewBinder.mediaContentViewGroupId != -1) {
                    try {
                        val mediaLayout =
                            innerView.findViewById<FrameLayout>(
                                adViewBinder.mediaContentViewGroupId
                            )!!
                        // Media priority: a nonzero videoLength gets an MBMediaView; otherwise a
                        // non-empty imageUrl is downloaded; otherwise bigDrawable is shown. With
                        // none of these, the container keeps its contents but is still registered.
                        if (data.videoLength != 0) {
                            adMedia = MBMediaView(activity).also {
                                it.setNativeAd(data)
                            }
                            mediaLayout?.removeAllViews()
                            mediaLayout?.addView(adMedia)
                        } else {
                            if (data.imageUrl.isNotEmpty()) {
                                val adImage = ImageView(activity)
                                // The view is added empty right away, and the image appears only
                                // after loadImageInto finishes on a background thread.
                                loadImageInto(adImage, data.imageUrl)
                                mediaLayout.removeAllViews()
                                mediaLayout.addView(adImage)
                            } else if (data.bigDrawable != null) {
                                val adImage =
                                    ImageView(
                                        activity
                                    ).apply {
                                        setImageDrawable(
                                            data.bigDrawable
                                        )
                                    }
                                mediaLayout.removeAllViews()
                                mediaLayout.addView(adImage)
                            }
                        }
                        // The media container is registered with the handler whichever branch ran.
                        nativeHandler.registerView(mediaLayout, data)
                    } catch (th: Throwable) {
                        AdController.reportSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                if (adViewBinder.iconImageViewId != -1) {
                    try {
                        val adIcon =
                            innerView.findViewById<ImageView>(
                                adViewBinder.iconImageViewId
                            )!!
                        // Whenever an icon is set, the whole openFrag is registered with the
                        // handler, not only the icon view. With neither a URL nor a drawable, the
                        // icon is hidden with GONE.
                        if (data.iconUrl.isNotEmpty()) {
                            loadImageInto(adIcon, data.iconUrl)
                            nativeHandler.registerView(openFrag, data)
                        } else {
                            if (data.iconDrawable != null) {
                                adIcon.setImageDrawable(data.iconDrawable)
                                nativeHandler.registerView(openFrag, data)
                            } else {
                                adIcon.visibility = View.GONE
                            }
                        }
                    } catch (th: Throwable) {
                        AdController.reportSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                if (adViewBinder.starRatingContentViewGroupId != -1) {
                    try {
                        val adStars =
                            innerView.findViewById<ViewGroup>(adViewBinder.starRatingContentViewGroupId)!!
                        // Only ratings from 3.0 to 5.0 inclusive are shown. A rating of 4.5 gives
                        // a small five-star RatingBar filled to 4.5, while 2.9 or 0 hides the
                        // container with GONE.
                        val starRating = data.rating.toFloat()
                        if (3.0f <= starRating && starRating <= 5.0f) {
                            adStars.removeAllViews()
                            adStars.addView(
                                RatingBar(
                                    activity,
                                    null,
                                    android.R.attr.ratingBarStyleSmall
                                ).apply {
                                    numStars = 5
                                    rating = data.rating.toFloat()
                                }
                            )
                            nativeHandler.registerView(adStars, data)
                        } else {
                            adStars.visibility = View.GONE
                        }
                    } catch (th: Throwable) {
                        AdController.reportSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                if (adViewBinder.headlineTextViewId != -1) {
                    try {
                        val adTitle =
                            innerView.findViewById<TextView>(
                                adViewBinder.headlineTextViewId
                            )!!
                        // An empty app name hides the headline. Otherwise the text is set and the
                        // view is registered with the handler.
                        if (data.appName.isEmpty()) {
                            adTitle.visibility = View.GONE
                        } else {
                            adTitle.text = data.appName
                            nativeHandler.registerView(adTitle, data)
                        }
                    } catch (th: Throwable) {
                        AdController.reportSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                if (adViewBinder.bodyTextViewId != -1) {
                    try {
                        val adBody =
                            innerView.findViewById<TextView>(
                                adViewBinder.bodyTextViewId
                            )!!
                        // Follows the same rule as the headline, using appDesc.
                        if (data.appDesc.isEmpty()) {
                            adBody.visibility = View.GONE
                        } else {
                            adBody.text = data.appDesc
                            nativeHandler.registerView(adBody, data)
                        }
                    } catch (th: Throwable) {
                        AdController.reportSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                if (adViewBinder.callToActionButtonId != -1) {
                    try {
                        val adButton =
                            innerView.findViewById<View>(
                                adViewBinder.callToActionButtonId
                            )!!
                        // The button is hidden when adCall is null or empty, whether or not it is
                        // a TextView. INVISIBLE keeps its space in the layout, unlike the GONE
                        // used for the other fields.
                        if (if (adButton is TextView) {
                                data.adCall == null || data.adCall.isEmpty()
                            } else (data.adCall == null || data.adCall.isEmpty())) {
                            adButton.visibility = View.INVISIBLE
                        } else if (adButton is TextView) {
                            adButton.text = data.adCall
                            nativeHandler.registerView(adButton, data)
                        } else {
                            nativeHandler.registerView(adButton, data)
                        }
                    } catch (th: Throwable) {
                        AdController.reportSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                // The advertiser view, when the binder names one, is always hidden, and no
                // advertiser text is set.
                if (adViewBinder.advertiserTextViewId != -1) {
                    try {
                        innerView.findViewById<TextView>(adViewBinder.advertiserTextViewId)!!
                            .visibility = View.GONE
                    } catch (th: Throwable) {
                        AdController.reportSspException(
                            th.stackTraceToString(),
                            "ssp=s12&core=1.1.6&av=1.1.6.0"
                        )
                    }
                }

                openFrag?.removeAllViews()
                openFrag?.addView(innerView)
                // The badge is added after innerView and then brought to the front, so it draws
                // above the ad content.
                openFrag?.addView(adChoice)

                adChoice.bringToFront()

                openFrag
            } else {
                FrameLayout(
                    activity
                )
            }
        } catch (th: Throwable) {
            AdController.reportSspException(
                th.stackTraceToString(),
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
            FrameLayout(
                activity
            )
        }
    }

    /**
     * The show-time listener replaces the one set during load, so load callbacks are ignored from
     * here on. started is cleared on close or on show failure.
     */
    override fun showRewardedAd(
        activity: Activity,
        rewardedAd: Any,
        adListener: CrackleAdListener,
        showReward: CrackleUserRewardListener,
        show: () -> Unit,
        fail: (Double) -> Unit,
        timeout: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                val rewarded = (rewardedAd as MBRewardVideoHandler).apply {

                    setRewardVideoListener(object : RewardVideoListener {
                        override fun onLoadSuccess(ids: MBridgeIds?) = Unit

                        override fun onVideoLoadFail(ids: MBridgeIds?, errorMsg: String?) = Unit

                        override fun onAdShow(ids: MBridgeIds?) {
                            adListener.onAdDisplayed()
                            show()
                        }

                        override fun onVideoLoadSuccess(ids: MBridgeIds?) = Unit

                        override fun onAdClose(
                            ids: MBridgeIds?,
                            info: RewardInfo?
                        ) {
                            // A reward is granted only when info is present and isCompleteView is
                            // true. The amount goes through its string form: 10 gives 10, an
                            // amount whose string is 2.5 fails toIntOrNull and gives 0, and null
                            // gives 0.
                            if (info != null && info.isCompleteView) {
                                showReward.onUserRewarded(
                                    CrackleReward(
                                        info.rewardAmount?.toString()?.toIntOrNull() ?: 0,
                                        info.rewardName
                                    )
                                )
                            }
                            // started is cleared after any reward callback and before
                            // onAdDismissed, which frees the slot for the next rewarded load.
                            Constants.instance.started.set(false)
                            adListener.onAdDismissed()
                        }

                        override fun onVideoAdClicked(ids: MBridgeIds?) {
                            adListener.onAdClicked()
                        }

                        override fun onEndcardShow(ids: MBridgeIds?) = Unit

                        override fun onVideoComplete(ids: MBridgeIds?) = Unit

                        override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
                            Constants.instance.started.set(false)
                            adListener.onAdFailedToShow(AdsError(-1, errorMsg.orEmpty()))
                        }

                    })
                }
                rewarded.show()
            } catch (th: Throwable) {
                AdController.reportSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    }

    /**
     * Follows the same flow as showRewardedAd on an MBRewardVideoHandler, but the reward passed on
     * always has amount 0 and carries only rewardName from the SDK.
     */
    override fun showRewardedInterstitialAd(
        activity: Activity,
        rewardedAd: Any,
        adListener: CrackleAdListener,
        showReward: CrackleUserRewardListener,
        show: () -> Unit,
        fail: (Double) -> Unit,
        timeout: Int
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                val rv = rewardedAd as MBRewardVideoHandler
                rv.setRewardVideoListener(object : RewardVideoListener {

                    override fun onLoadSuccess(ids: MBridgeIds?) {}

                    override fun onVideoLoadSuccess(ids: MBridgeIds?) {

                    }

                    override fun onVideoLoadFail(ids: MBridgeIds?, errorMsg: String?) {

                    }

                    override fun onAdShow(ids: MBridgeIds?) {
                        adListener.onAdDisplayed()
                        show()
                    }

                    override fun onShowFail(ids: MBridgeIds?, errorMsg: String?) {
                        Constants.instance.started.set(false)
                        adListener.onAdFailedToShow(AdsError(-1, errorMsg.orEmpty()))
                    }

                    override fun onAdClose(
                        ids: MBridgeIds?,
                        info: RewardInfo?
                    ) {
                        if (info != null && info.isCompleteView) {
                            showReward.onUserRewarded(
                                    CrackleReward(
                                    0,
                                    info.rewardName
                                )
                            )
                        }
                        Constants.instance.started.set(false)
                        adListener.onAdDismissed()
                    }

                    override fun onVideoAdClicked(ids: MBridgeIds?) {
                        adListener.onAdClicked()
                    }

                    override fun onEndcardShow(ids: MBridgeIds?) {

                    }

                    override fun onVideoComplete(ids: MBridgeIds?) {

                    }
                })
                rv.show()
            } catch (th: Throwable) {
                AdController.reportSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    }

    /**
     * Creates and loads an MBBannerView sized from adFormat. The app key is applied on the
     * caller's thread and everything else runs on the main dispatcher; no guard flag is read or
     * set here.
     */
    fun loadBannerInternal(
        context: Context,
        adUnit: String,
        adFormat: AdFormat2,
        adListener: CrackleAdViewAdListener,
        load: () -> Unit,
        fail: (Double) -> Unit,
        price: Double,
        timeout: Int,
        requestId: String,
        placementId: String
    ) {
        context.applyAppKey(Constants.instance.sdkKey)
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                // The width and height from bannerSize are treated as dp and converted with dpToPx
                // for the view's FrameLayout params.
                val bannerSize = getBannerSize(adFormat)
                val bannerView = MBBannerView(context)
                bannerView.init(bannerSize, placementId, adUnit)
                bannerView.layoutParams = FrameLayout.LayoutParams(
                    dpToPx(context, bannerSize.width.toFloat()),
                    dpToPx(context, bannerSize.height.toFloat())
                )
                bannerView.setBannerAdListener(object : BannerAdListener {
                    override fun onLoadFailed(ids: MBridgeIds?, msg: String?) {
                        // A failure goes to adListener.
                        adListener.onAdFailedToLoad(AdsError(-1, msg.orEmpty()))
                    }

                    override fun onLoadSuccessed(ids: MBridgeIds?) {
                        // The loaded view is cached with the core before load() runs.
                        cacheLoadedAd(context, adFormat, bannerView, timeout, adUnit, price, requestId, fail)
                        adListener.onAdLoaded(price)
                        load()
                    }

                    override fun onLogImpression(ids: MBridgeIds?) = Unit

                    override fun onClick(ids: MBridgeIds?) {
                        adListener.onAdClicked()
                    }

                    override fun onLeaveApp(ids: MBridgeIds?) = Unit

                    override fun showFullScreen(ids: MBridgeIds?) = Unit

                    override fun closeFullScreen(ids: MBridgeIds?) = Unit

                    override fun onCloseBanner(ids: MBridgeIds?) = Unit
                })
                bannerView.load()
            } catch (th: Throwable) {
                AdController.reportSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    }

    /**
     * Loads native campaigns with an MBNativeHandler built from placementId and adUnit. Only the
     * first returned campaign is wrapped and cached; a null or empty list is reported through
     * createInternalError.
     */
    fun loadNativeInternal(
        context: Context,
        adUnit: String,
        adFormat: AdFormat2,
        adListener: CrackleAdViewAdListener,
        load: () -> Unit,
        fail: (Double) -> Unit,
        price: Double,
        timeout: Int,
        requestId: String,
        placementId: String
    ) {
        context.applyAppKey(Constants.instance.sdkKey)
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            try {
                val properties = MBNativeHandler.getNativeProperties(placementId, adUnit)
                val nativeHandler = MBNativeHandler(properties, context)
                nativeHandler.setAdListener(object : NativeListener.NativeAdListener {
                    override fun onAdLoaded(campaigns: MutableList<Campaign>?, template: Int) {
                        val campaign = campaigns?.firstOrNull()
                        if (campaign == null) {
                            adListener.onAdFailedToLoad(createInternalError())
                            return
                        }
                        // The wrapper receives nativeHandler. showNativeAd, showMaxNativeAd and
                        // destroyNativeAd later expect adLoader to be an MBNativeHandler.
                        cacheLoadedAd(context, adFormat, createNativeAd(campaign, nativeHandler, context), timeout, adUnit, price, requestId, fail)
                        adListener.onAdLoaded(price)
                        load()
                    }

                    // Load errors go straight to adListener; no flag is cleared, because this path
                    // sets none.
                    override fun onAdLoadError(msg: String?) {
                        adListener.onAdFailedToLoad(AdsError(-1, msg.orEmpty()))
                    }

                    override fun onAdClick(campaign: Campaign?) {
                        adListener.onAdClicked()
                    }

                    override fun onAdFramesLoaded(frames: MutableList<Frame>?) = Unit

                    override fun onLoggingImpression(adSourceType: Int) = Unit
                })
                nativeHandler.load()
            } catch (th: Throwable) {
                AdController.reportSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    }

    // Downloads the image off the main thread and sets it on the view
    fun loadImageInto(imageView: ImageView, url: String) {
        // The job belongs to the process lifecycle, not to the view. BitmapFactory.decodeStream
        // returns null for data it cannot decode, and null clears the image. Network or open
        // errors are reported and leave the view unchanged.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                // Switches back to the main dispatcher because views may only be changed on the UI
                // thread.
                withContext(Dispatchers.Main) {
                    imageView.setImageBitmap(bitmap)
                }
            } catch (th: Throwable) {
                AdController.reportSspException(
                    th.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    }

    /**
     * Shared error for guard refusals and for an empty native result.
     */
    internal fun createInternalError(): AdsError {
        return AdsError(-1, "Internal Error")
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values. For example,
     * 50 dp at density 2.625 gives 131.25 + 0.5 = 131.75, truncated to 131, and 320 dp at density
     * 2.0 gives 640.5, truncated to 640.
     */
    internal fun dpToPx(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Formats come in pairs that share one size. CB and CU take width and height from the format,
     * and any other format falls back to the same size as B and U.
     */
    internal fun getBannerSize(adFormat: AdFormat2): BannerSize {
        return when (adFormat) {
            is AdFormat2.B, is AdFormat2.U -> BannerSize(4, 320, 50)
            is AdFormat2.LB, is AdFormat2.LU -> BannerSize(1, 320, 90)
            AdFormat2.RB, AdFormat2.RU -> BannerSize(2, 300, 250)
            AdFormat2.LeB, AdFormat2.LeU -> BannerSize(3, 728, 90)
            is AdFormat2.CB -> BannerSize(5, adFormat.w, adFormat.h)
            is AdFormat2.CU -> BannerSize(5, adFormat.w, adFormat.h)
            else -> BannerSize(4, 320, 50)
        }
    }

    /**
     * Icon and image URLs are wrapped with Uri.parse, and the last argument records whether the
     * campaign has a nonzero videoLength.
     */
    private fun createNativeAd(
        campaign: Campaign,
        nativeHandler: MBNativeHandler,
        context: Context
    ): CrackleNativeAd {
        // Picks media with the same priority as showNativeAd: video, then downloaded image, then
        // big drawable, else null. This view is built at load time, apart from the views
        // showNativeAd creates at show time.
        val mediaView: View? = if (campaign.videoLength != 0) {
            MBMediaView(context).also {
                it.setNativeAd(campaign)
            }
        } else if (campaign.imageUrl.isNotEmpty()) {
            ImageView(context).also {
                loadImageInto(it, campaign.imageUrl)
            }
        } else if (campaign.bigDrawable != null) {
            ImageView(context).apply {
                setImageDrawable(campaign.bigDrawable)
            }
        } else {
            null
        }
        return CrackleNativeAd(
            campaign,
            name,
            nativeHandler,
            campaign.appName,
            campaign.appDesc,
            campaign.adCall,
            campaign.rating,
            null,
            null,
            Uri.parse(campaign.iconUrl),
            campaign.iconDrawable,
            Uri.parse(campaign.imageUrl),
            campaign.bigDrawable,
            mediaView,
            null,
            campaign.videoLength != 0
        )
    }
}
