/*
 * Adapts the Crackle RTB SDK to the core SDK's SSP interface by reporting which formats and
 * features it handles and by routing each load and show request to a helper in this package,
 * passing itself along so those helpers can read name and call the internal getAdSizes and
 * internalError. Every entry point that does work launches a coroutine in the process-wide
 * lifecycle scope and returns at once. Init, full-screen loads and full-screen shows run on IO,
 * while banner loads and banner destruction run on Main. Exceptions caught here, and display
 * failures from the nested listener, go to AdController.reportSspException with one fixed tag
 * string. A single shared instance is exposed through the companion, and the nested listener
 * relays rewarded callbacks from the RTB SDK to core listeners on the main thread.
 */
package tech.jalvalor.s10

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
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
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.AdSize
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

class CrackleRtbSsp : SSP {
    /**
     * A fixed identifier: appOpenAdLoadSucceeded passes it to AdController.cacheAd as the adapter
     * name.
     */
    override val name: String
        get() = "10"

    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: SettingsSnapshot,
        onComplete: () -> Unit
    ) {
        // The process lifecycle scope is not tied to any activity, so init keeps running after the
        // calling screen is gone, and IO keeps the SDK setup off the main thread.
        ProcessLifecycleOwner
            .get()
            .lifecycleScope
            .launch(Dispatchers.IO) {

                try {

                    val sdk = CrackleRtbSdk

                    // The publisher id comes from the settings' region field and is set before
                    // sdk.init, so it is already in place when initialization starts.
                    sdk.setPubId(crackleInitializationInfo.region)

                    sdk.init(context) {
                        // onComplete runs only from the SDK's init callback; if anything here
                        // throws, the catch reports it and onComplete is never called from this
                        // method.
                        onComplete()
                    }

                } catch (th: Throwable) {
                    // Sends the full stack trace with the same fixed tag string that every report
                    // in this class uses.
                    AdController.reportSspException(
                        th.stackTraceToString(),
                        "ssp=s10&sv=2.2.11&av=1.1.6.1"
                    )
                }

            }
    }

    override fun destroyBannerAd(bannerAd: Any) {

        // Runs on Main because Android views have to be torn down on the UI thread.
        ProcessLifecycleOwner
            .get()
            .lifecycleScope
            .launch(Dispatchers.Main) {

                try {

                    // Anything that isn't a ViewGroup is ignored. Both a container holding the
                    // banner as its first child and a banner passed in directly get destroyed; on
                    // an empty container getChildAt returns null, which fails the type check, so
                    // nothing is destroyed.
                    if (bannerAd is ViewGroup) {

                        val bannerView =
                            bannerAd.getChildAt(0)

                        if (bannerView is CrackleRtbBannerView) {
                            bannerView.destroy()
                        }

                        if (bannerAd is CrackleRtbBannerView) {
                            bannerAd.destroy()
                        }
                    }

                } catch (th: Throwable) {
                    AdController.reportSspException(
                        th.stackTraceToString(),
                        "ssp=s10&sv=2.2.11&av=1.1.6.1"
                    )
                }

            }
    }

    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat2,
        price: Double,
        ssp: String,
        testMode: Boolean,
        adKey: String,
        crackleInAppListener: InAppListener
    ) {
    }

    /**
     * Returns true for the same eight formats that getAdSizes gives specific size lists. B, U, LB
     * and LU are matched with is because callers can pass new instances such as AdFormat2.U(); the
     * other four are compared by equality.
     */
    override fun isBannerAdSupported(adFormat: AdFormat2): Boolean {
        return when (adFormat) {
            is AdFormat2.B,
            is AdFormat2.U,
            is AdFormat2.LB,
            is AdFormat2.LU,
            AdFormat2.RB,
            AdFormat2.RU,
            AdFormat2.LeB,
            AdFormat2.LeU -> true

            else -> false
        }
    }

    /**
     * Gives the accepted banner sizes for a format, in a fixed order. For example, LB or LU yields
     * LARGE, BANNER, 300x100 and 300x50, and any format outside the eight listed falls back to
     * BANNER alone.
     */
    internal fun getAdSizes(adFormat: AdFormat2): List<AdSize> {
        return when (adFormat) {

            is AdFormat2.B,
            is AdFormat2.U ->
                listOf(
                    AdSize.BANNER,
                    AdSize.CUSTOM(300, 50),
                )

            is AdFormat2.LB,
            is AdFormat2.LU ->
                listOf(
                    AdSize.LARGE,
                    AdSize.BANNER,
                    AdSize.CUSTOM(300, 100),
                    AdSize.CUSTOM(300, 50),
                )

            AdFormat2.RB,
            AdFormat2.RU->
                listOf(
                    AdSize.RECTANGLE,
                    AdSize.CUSTOM(300, 100),
                    AdSize.CUSTOM(300, 50),
                )

            AdFormat2.LeB,
            AdFormat2.LeU ->
                listOf(
                    AdSize.LEADERBOARD,
                )

            else ->
                listOf(AdSize.BANNER)
        }
    }

    /**
     * Builds a new error with code -1 on each call; the nested listener sends it when an ad fails
     * to display.
     */
    internal fun internalError(): AdsError {

        return AdsError(
            -1,
            "Internal Error"
        )
    }

    /**
     * This body is empty, so in this class the banner load path runs through loadUnifiedAd.
     */
    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdReady: () -> Unit,
        onRevenue: (Double) -> Unit,
        price: Double,
        customData: Any,
        extras: Bundle,
        abTestingType: Int,
        isAppNext: Boolean,
        adKey: String,
        cacheKey: String
    ) {
    }

    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdReady: () -> Unit,
        onRevenue: (Double) -> Unit,
        price: Double,
        customData: Any,
        extras: Bundle,
        abTestingType: Int,
        isAppNext: Boolean,
        adKey: String,
        nativeKey: String,
        cacheKey: String
    ) {

        // When isAppNext is set, the requested formats are replaced by a single new AdFormat2.U(),
        // whose sizes in getAdSizes are BANNER and 300x50; otherwise adFormat passes through
        // unchanged.
        loadBannerAdInternal(
            context,
            adUnitId,
            if (isAppNext)
                listOf(AdFormat2.U())
            else
                adFormat,
            crackleAdViewAdListener,
            onAdReady,
            onRevenue,
            price,
            abTestingType,
            adKey,
            cacheKey
        )
    }

    private fun loadBannerAdInternal(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat2>,
        listener: CrackleAdViewAdListener,
        onAdReady: () -> Unit,
        onRevenue: (Double) -> Unit,
        price: Double,
        abTestingType: Int,
        adKey: String,
        cacheKey: String
    ) {

        // Banner work starts on Main, unlike the full-screen loads, which run on IO. Note that
        // LoadBannerAdCoroutine takes its arguments in a different order, with cacheKey first and
        // this adapter in the middle.
        ProcessLifecycleOwner
            .get()
            .lifecycleScope
            .launch(Dispatchers.Main) {

                LoadBannerAdCoroutine(
                    cacheKey,
                    context,
                    adUnitId,
                    adFormat,
                    price,
                    listener,
                    this@CrackleRtbSsp,
                    onAdReady,
                    abTestingType,
                    adKey,
                    onRevenue
                ).invoke()

            }

    }

    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdReady: () -> Unit,
        onRevenue: (Double) -> Unit,
        price: Double,
        customData: Any,
        extras: Bundle,
        abTestingType: Int,
        cacheKey: String,
        adKey: String
    ) {
        // The caller returns before the load begins; the adapter is passed to
        // interstitialLoadCoroutine together with the listener and the revenue callback.
        ProcessLifecycleOwner
            .get()
            .lifecycleScope
            .launch(Dispatchers.IO) {
                interstitialLoadCoroutine(
                    adUnitId,
                    context,
                    price,
                    crackleAdListener,
                    this@CrackleRtbSsp,
                    abTestingType,
                    adKey,
                    onRevenue
                )
            }
    }

    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onDismiss: () -> Unit,
        onRevenue: (Double) -> Unit,
        abTestingType: Int
    ) {

        // Shows are also launched on IO, so this returns before showing begins; the helper gets ad
        // as Any together with the activity to show it from.
        ProcessLifecycleOwner
            .get()
            .lifecycleScope
            .launch(Dispatchers.IO) {

                runShowInterstitialAd(
                    ad,
                    activity,
                    crackleAdListener,
                    this@CrackleRtbSsp,
                    onDismiss
                )

            }
    }

    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdReady: () -> Unit,
        onRevenue: (Double) -> Unit,
        price: Double,
        customData: Any,
        ssp: String,
        extras: Bundle,
        abTestingType: Int,
        cacheKey: String,
        adKey: String
    ) {

        ProcessLifecycleOwner
            .get()
            .lifecycleScope
            .launch(Dispatchers.IO) {

                // Rewarded interstitials use rewardedLoadTask and forward the ssp string, which
                // the plain interstitial path doesn't take.
                rewardedLoadTask(
                    ssp,
                    adUnitId,
                    context,
                    price,
                    crackleAdListener,
                    this@CrackleRtbSsp,
                    abTestingType,
                    adKey,
                    onRevenue
                )

            }
    }

    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdReady: () -> Unit,
        onRevenue: (Double) -> Unit,
        price: Double,
        customData: Any,
        ssp: String,
        extras: Bundle,
        abTestingType: Int,
        cacheKey: String,
        adKey: String
    ) {
        ProcessLifecycleOwner
            .get()
            .lifecycleScope
            .launch(Dispatchers.IO) {
                // Rewarded loads use RewardedAdLoadTask, a different helper from the
                // rewardedLoadTask used for rewarded interstitials; both receive the same
                // arguments in the same order.
                RewardedAdLoadTask(
                    ssp,
                    adUnitId,
                    context,
                    price,
                    crackleAdListener,
                    this@CrackleRtbSsp,
                    abTestingType,
                    adKey,
                    onRevenue
                )
            }
    }

    override fun isRewardedSupported(): Boolean = true

    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onDismiss: () -> Unit,
        onRevenue: (Double) -> Unit,
        abTestingType: Int
    ) {

        ProcessLifecycleOwner
            .get()
            .lifecycleScope
            .launch(Dispatchers.IO) {

                // Rewarded shows use showRewardedAdContinuation, while rewarded interstitials use
                // showRewardedCoroutine; both also receive the reward listener.
                showRewardedAdContinuation(
                    ad,
                    activity,
                    crackleAdListener,
                    this@CrackleRtbSsp,
                    onDismiss,
                    crackleUserRewardListener
                )

            }
    }

    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onDismiss: () -> Unit,
        onRevenue: (Double) -> Unit,
        abTestingType: Int
    ) {

        ProcessLifecycleOwner
            .get()
            .lifecycleScope
            .launch(Dispatchers.IO) {

                showRewardedCoroutine(
                    ad,
                    activity,
                    crackleAdListener,
                    this@CrackleRtbSsp,
                    onDismiss,
                    crackleUserRewardListener
                )

            }
    }

    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        // Returns a new empty FrameLayout and uses neither the ad nor the binder;
        // isNativeAdSupported reports false.
        return FrameLayout(context)
    }

    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        titleView: View?,
        container: ViewGroup,
        mediaView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        // Like showNativeAd, returns an empty FrameLayout and adds none of the given views to it.
        return FrameLayout(context)
    }

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onAdReady: () -> Unit,
        onRevenue: (Double) -> Unit,
        price: Double,
        customData: Any,
        extras: Bundle,
        abTestingType: Int,
        cacheKey: String,
        adKey: String
    ) {
    }

    override fun destroyNativeAd(
        ad: CrackleNativeAd
    ) {
    }

    override fun isNativeAdSupported(): Boolean = false

    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onAdReady: () -> Unit,
        onRevenue: (Double) -> Unit,
        price: Double,
        customData: Any,
        extras: Bundle,
        abTestingType: Int,
        adKey: String
    ) {

        // App-open loads run LoadAppOpenAdCoroutine on IO. appOpenAdLoadSucceeded and
        // appOpenAdLoadFailed in this package each take an RTB load result and this listener.
        ProcessLifecycleOwner
            .get()
            .lifecycleScope
            .launch(Dispatchers.IO) {

                LoadAppOpenAdCoroutine(
                    adUnitId,
                    context,
                    price,
                    crackleAdListener,
                    this@CrackleRtbSsp,
                    abTestingType,
                    adKey,
                    onRevenue
                ).invoke()

            }
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onDismiss: () -> Unit,
        onRevenue: (Double) -> Unit
    ) {

        ProcessLifecycleOwner
            .get()
            .lifecycleScope
            .launch(Dispatchers.IO) {

                // App-open shows go through runShowAppOpenAd; unlike the other show methods, this
                // override takes no abTestingType.
                runShowAppOpenAd(
                    ad,
                    activity,
                    crackleAdListener,
                    this@CrackleRtbSsp,
                    onDismiss
                )

            }
    }

    override fun registerWebView(webView: WebView) {

    }

    /**
     * These are the capability flags exposed to the core SDK. App-open, interstitial, rewarded and
     * rewarded-interstitial report true, and so does floor pricing; bidding, native, caching and
     * the other features report false, consistent with the empty getBid and native bodies.
     */
    override fun isAppOpenSupported(): Boolean = true
    override fun isBidSupported(): Boolean = false
    override fun isInterstitialSupported(): Boolean = true
    override fun isRewardedInterstitialSupported(): Boolean = true
    override fun isAdAttributionEnabled(): Boolean = false
    override fun isCachingSupported(): Boolean = false
    override fun isFSNSupported(): Boolean = false
    override fun canPassKeyValueInReporting(): Boolean = false
    override fun canSetFloorPrice(): Boolean = true

    companion object {
        /**
         * Created once when the companion is initialized; instance returns this same object on
         * every read.
         */
        private val shared = CrackleRtbSsp()

        val instance: CrackleRtbSsp
            get() = shared
    }

    /**
     * Relays rewarded-interstitial callbacks from the RTB SDK to the core listener, the reward
     * listener and the impression lambda. Each relayed call is launched on Main in the process
     * scope, so it runs asynchronously on the UI thread rather than on whatever thread the SDK
     * used. The two load callbacks have empty bodies.
     */
    class RewardedInterstitialListener(
        private val listener: CrackleAdListener,
        private val adapter: CrackleRtbSsp,
        private val onImpression: () -> Unit,
        private val rewardListener: CrackleUserRewardListener
    ) : CrackleRtbRewardedAdListener {

        override fun onAdLoadSucceeded(adData: AdDataFullScreen) {

        }

        override fun onAdLoadFailed(error: AdError) {

        }

        override fun onAdDisplayed() {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                listener.onAdDisplayed()
            }
        }

        override fun onAdFailedToDisplay(errMsg: String) {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                // The core listener receives the generic -1 error instead of errMsg; the SDK
                // message reaches only the exception report that follows, which carries the fixed
                // tag.
                listener.onAdFailedToShow(adapter.internalError())
                AdController.reportSspException(
                    "onAdFailedToDisplayRewardedInterstitial=$errMsg",
                    "ssp=s10&sv=2.2.11&av=1.1.6.1"
                )
            }
        }

        override fun onAdDismissed() {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                listener.onAdDismissed()
            }
        }

        override fun onAdImpression() {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                // Impressions go to the onImpression lambda, not to listener, so the caller
                // decides what an impression triggers.
                onImpression()
            }
        }

        override fun onAdClicked() {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                listener.onAdClicked()
            }
        }

        override fun onUserRewarded(reward: CrackleReward) {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                // Converts the RTB reward into the core CrackleReward, copying its amount and
                // type.
                rewardListener.onUserRewarded(
                    tech.jalvalor.core_sdk.CrackleReward(reward.amount, reward.type)
                )
            }
        }
    }
}
