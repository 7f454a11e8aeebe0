package tech.jalvalor.s6

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerAdapter
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerAdapter
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener

import java.lang.reflect.Field
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.InAppListener
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.SettingsSnapshot
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import kotlin.jvm.internal.Ref
import tech.jalvalor.fyber.loadInterstitialAd
import tech.jalvalor.fyber.loadRewardedAd
import tech.jalvalor.fyber.RewardedInterstitialSecondarySpotListener
import tech.jalvalor.fyber.RewardedInterstitialPrimarySpotListener
import tech.jalvalor.fyber.BannerAdRequestListener
import tech.jalvalor.fyber.AppOpenAdRequestListener

class FyberMarketplaceSsp : SSP {

    companion object {
        var classPaths = "com.fyber.inneractive.sdk.config.IAConfigManager,O,a,b,c,com.fyber.inneractive.sdk.config.q0,com.fyber.inneractive.sdk.config.r0~~~com.fyber.inneractive.sdk.config.IAConfigManager,O,a,b,c,com.fyber.inneractive.sdk.config.Q,com.fyber.inneractive.sdk.config.S~~~com.fyber.inneractive.sdk.config.IAConfigManager,N,a,b,c,com.fyber.inneractive.sdk.config.Q,com.fyber.inneractive.sdk.config.S~~~com.fyber.inneractive.sdk.config.IAConfigManager,O,a,b,c,com.fyber.inneractive.sdk.config.S,com.fyber.inneractive.sdk.config.T~~~com.fyber.inneractive.sdk.config.IAConfigManager,L,a,b,c,com.fyber.inneractive.sdk.config.d0,com.fyber.inneractive.sdk.config.e0~~~com.fyber.inneractive.sdk.config.IAConfigManager,M,a,b,c,com.fyber.inneractive.sdk.config.d0,com.fyber.inneractive.sdk.config.e0"
        internal var configuredAppKey: String = ""
        private var appKeyField: Field? = null
        private var appKey: String = ""
        private var configManager: Any? = null
        private var primaryConfigMap: Any? = null
        private var secondaryConfigMap: Any? = null
        internal val primaryEntries = HashMap<Any?, Any?>()
        private val secondaryEntries = HashMap<Any?, Any?>()
        private val instance = FyberMarketplaceSsp()

        fun getInstance(): FyberMarketplaceSsp = instance
    }

    override val name: String
        get() {
        return "6"
        }

    override fun init(
        context: Context,
        appKey: String,
        classPath: String,
        crackleInitializationInfo: SettingsSnapshot,
        onInitialized: () -> Unit
    ) {
        try {
        if (appKey.isNotEmpty()) {
            Companion.appKey = appKey
            classPaths += "~~~$classPath"
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                InneractiveAdManager.initialize(context, appKey) { status ->
                    if (status == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                        resolveConfigEntries()
                        onInitialized()
                    } else {
                        retryInit(context, appKey, classPath, status.ordinal, onInitialized)
                    }
                }
            }
        }
        } catch (e: Throwable) {
            SdkCore.reportSspException(
                e.stackTraceToString(),
                "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
            )
         }
    }

    internal fun retryInit(
        context: Context,
        appKey: String,
        classPath: String,
        lastStatus: Int,
        onInitialized: () -> Unit,
        retryCount: Int = 0
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            InneractiveAdManager.initialize(context, appKey) { status ->
                if (status == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                    resolveConfigEntries()
                    onInitialized()
                } else if (retryCount == 0) {
                    retryInit(context, appKey, classPath, status.ordinal, onInitialized, retryCount + 1)
                }
            }
        }
    }

    override fun canPassKeyValueInReporting() = false

    override fun canSetFloorPrice() = true

    override fun isAdAttributionEnabled() = true

    override fun isAppOpenSupported() = true

    override fun isBannerAdSupported(adFormat: AdFormat2) = when(adFormat) {
        is AdFormat2.B, is AdFormat2.U, is AdFormat2.LB, is AdFormat2.LU,
        is AdFormat2.RB, is AdFormat2.RU,
        is AdFormat2.LeB, is AdFormat2.LeU -> true
        else -> false
    }

    override fun isBidSupported() = false

    override fun isCachingSupported() = true

    override fun isFSNSupported() = false

    override fun isInterstitialSupported() = true

    override fun isNativeAdSupported() = false

    override fun isRewardedInterstitialSupported() = true

    override fun isRewardedSupported() = true

    override fun destroyNativeAd(ad: CrackleNativeAd) {
    }

    internal fun internalError(): AdsError = AdsError(-1, "Internal Error")

    override fun loadAppOpenAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onRevenue: () -> Unit,
        onRequest: (Double) -> Unit,
        price: Double,
        externalSdk: Any,
        extras: Bundle,
        auctionInstance: Int,
        bidId: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                mergeAndApplyConfig()
                val adSpot = InneractiveAdSpotManager.get().createSpot()
                val fullscreenUnitController =
                    InneractiveFullscreenUnitController()
                val fullscreenVideoContentController =
                    InneractiveFullscreenVideoContentController()
                fullscreenUnitController.addContentController(fullscreenVideoContentController)
                adSpot.addUnitController(fullscreenUnitController)
                adSpot.setRequestListener(AppOpenAdRequestListener(price, context, adSpot, auctionInstance, adUnitId, crackleAdListener, this@FyberMarketplaceSsp))
                adSpot.requestAd(InneractiveAdRequest(adUnitId))
            } catch (e: Throwable) {
                SdkCore.reportSspException(
                    e.stackTraceToString(),
                    "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
                )
                crackleAdListener.onAdFailedToLoad(internalError())
            }
        }
    }

    override fun loadBannerAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onRevenue: () -> Unit,
        onRequest: (Double) -> Unit,
        price: Double,
        externalSdk: Any,
        extras: Bundle,
        auctionInstance: Int,
        autoRefresh: Boolean,
        bidId: String,
        maxView: String
    ) {
    }

    private fun loadBannerAdInternal(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat2,
        listener: CrackleAdViewAdListener,
        onRevenue: () -> Unit,
        onRequest: (Double) -> Unit,
        price: Double,
        auctionInstance: Int,
        adViewId: String,
        maxView: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                mergeAndApplyConfig()
                val bannerAdSpot: InneractiveAdSpot = InneractiveAdSpotManager.get().createSpot()

                val adContentController = InneractiveAdViewUnitController()
                bannerAdSpot.addUnitController(adContentController)
                adContentController.setEventsListener(object : InneractiveAdViewEventsListenerAdapter() {
                    override fun onAdImpression(adSpot: InneractiveAdSpot) {
                        onRevenue()
                    }

                    override fun onAdClicked(adSpot: InneractiveAdSpot) {
                        listener.onAdClicked()
                    }

                    override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
                        listener.onAdLeftApplication()
                    }

                    override fun onAdCollapsed(adSpot: InneractiveAdSpot) {
                        listener.onAdCollapsed()
                    }

                    override fun onAdExpanded(adSpot: InneractiveAdSpot) {
                        listener.onAdExpanded()
                    }

                })

                bannerAdSpot.setRequestListener(BannerAdRequestListener(context, bannerAdSpot, auctionInstance, adUnitId, price, listener, adContentController, Ref.ObjectRef<String>().apply { element = adViewId }, adFormat, this@FyberMarketplaceSsp))


                bannerAdSpot.requestAd(InneractiveAdRequest(adUnitId))
            } catch (e: Throwable) {
                SdkCore.reportSspException(
                    e.stackTraceToString(),
                    "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
                )
                listener.onAdFailedToLoad(internalError())
            }
        }
    }

    internal fun convertPxToDp(context: Context, px: Int): Float {
        val density = context.resources.displayMetrics.density
        return px / density
    }

    override fun loadInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onRevenue: () -> Unit,
        onRequest: (Double) -> Unit,
        price: Double,
        externalSdk: Any,
        extras: Bundle,
        auctionInstance: Int,
        adUnitFallback: String,
        bidId: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            loadInterstitialAd(context, adUnitId, auctionInstance, price, crackleAdListener, adUnitId)
        }
    }

    override fun loadNativeAd(
        context: Context,
        adUnitId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onRevenue: () -> Unit,
        onRequest: (Double) -> Unit,
        price: Double,
        externalSdk: Any,
        extras: Bundle,
        auctionInstance: Int,
        bidId: String,
        maxView: String
    ) {
    }

    override fun loadRewardedAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onRevenue: () -> Unit,
        onRequest: (Double) -> Unit,
        price: Double,
        externalSdk: Any,
        externalSdkCallback: String,
        extras: Bundle,
        auctionInstance: Int,
        adUnitFallback: String,
        bidId: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            loadRewardedAd(externalSdkCallback, adUnitId, crackleAdListener, price, context, auctionInstance, adUnitId)
        }
    }

    override fun loadRewardedInterstitialAd(
        context: Context,
        adUnitId: String,
        crackleAdListener: CrackleAdListener,
        onRevenue: () -> Unit,
        onRequest: (Double) -> Unit,
        price: Double,
        externalSdk: Any,
        cmRVVastFallback: String,
        extras: Bundle,
        auctionInstance: Int,
        cmRIVastFallback: String,
        bidId: String
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                mergeAndApplyConfig()
                val isRequestCalled = AtomicBoolean(false)
                // Number of requests still pending: the main ad unit plus the optional fallback one
                val configCount = AtomicInteger(if (cmRVVastFallback.isNotEmpty()) 2 else 1)
                val adSpot = InneractiveAdSpotManager.get().createSpot()
                val fullscreenUnitController =
                    InneractiveFullscreenUnitController()
                val fullscreenVideoContentController =
                    InneractiveFullscreenVideoContentController()
                fullscreenUnitController.addContentController(fullscreenVideoContentController)
                adSpot.addUnitController(fullscreenUnitController)
                adSpot.setRequestListener(RewardedInterstitialPrimarySpotListener(price, context, this@FyberMarketplaceSsp, adSpot, auctionInstance, adUnitId, isRequestCalled, crackleAdListener, configCount))
                adSpot.requestAd(InneractiveAdRequest(adUnitId))

                if (cmRVVastFallback.isNotEmpty()) {
                    val fallbackAdSpot = InneractiveAdSpotManager.get().createSpot()
                    val fallbackUnitController =
                        InneractiveFullscreenUnitController()
                    val fallbackVideoContentController =
                        InneractiveFullscreenVideoContentController()
                    fallbackUnitController.addContentController(fallbackVideoContentController)
                    fallbackAdSpot.addUnitController(fallbackUnitController)
                    fallbackAdSpot.setRequestListener(RewardedInterstitialSecondarySpotListener(price, context, this@FyberMarketplaceSsp, fallbackAdSpot, auctionInstance, cmRVVastFallback, isRequestCalled, crackleAdListener, configCount))
                    fallbackAdSpot.requestAd(InneractiveAdRequest(cmRVVastFallback))
                }
            } catch (e: Throwable) {
                SdkCore.reportSspException(
                    e.stackTraceToString(),
                    "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
                )
                crackleAdListener.onAdFailedToLoad(internalError())
            }
        }
    }

    override fun loadUnifiedAd(
        context: Context,
        adUnitId: String,
        adFormat: List<AdFormat2>,
        crackleAdViewAdListener: CrackleAdViewAdListener,
        onRevenue: () -> Unit,
        onRequest: (Double) -> Unit,
        price: Double,
        externalSdk: Any,
        extras: Bundle,
        auctionInstance: Int,
        autoRefresh: Boolean,
        cmBAUnified: String,
        bidId: String,
        maxView: String
    ) {
        loadBannerAdInternal(
            context = context,
            adUnitId = adUnitId,
            adFormat = if (autoRefresh) {
                AdFormat2.U()
            } else {
                adFormat[0]
            },
            listener = crackleAdViewAdListener,
            onRevenue = onRevenue,
            onRequest = onRequest,
            price = price,
            auctionInstance = auctionInstance,
            adViewId = cmBAUnified,
            maxView = maxView
        )
    }

    override fun registerWebView(webView: WebView) {
    }

    override fun destroyBannerAd(bannerAd: Any) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            if (bannerAd is InneractiveAdSpot) {
                bannerAd.destroy()
            }
        }
    }

    override fun showAppOpenAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onRevenue: () -> Unit,
        onDismissPmd: (Double) -> Unit
    ) {
        try {
            if (ad is InneractiveAdSpot && ad.isReady) {
                val fullscreenUnitController = ad.selectedUnitController
                        as InneractiveFullscreenUnitController
                fullscreenUnitController.setEventsListener(object : InneractiveFullscreenAdEventsListenerAdapter() {
                    override fun onAdImpression(adSpot: InneractiveAdSpot) {
                        onRevenue()
                    }

                    override fun onAdClicked(adSpot: InneractiveAdSpot) {
                        crackleAdListener.onAdClicked()
                    }

                    override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
                        crackleAdListener.onAdLeftApplication()
                    }

                    override fun onAdDismissed(adSpot: InneractiveAdSpot) {
                        crackleAdListener.onAdDismissed()
                    }
                })
                fullscreenUnitController.show(activity)
                Handler(Looper.getMainLooper()).postDelayed({
                    crackleAdListener.onAdDisplayed()
                }, 200)
                return
            }
            SdkCore.reportSspException(
                "adAppOpen?adType=${(ad is InneractiveAdSpot)}&adReady=${(ad is InneractiveAdSpot) && ad.isReady}",
                "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
            )
        } catch (e: Throwable) {
            SdkCore.reportSspException(
                e.stackTraceToString(),
                "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
            )
        }
        crackleAdListener.onAdFailedToShow(AdsError(-1, "Internal Error"))
    }

    override fun showInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        onRevenue: () -> Unit,
        onDismissPmd: (Double) -> Unit,
        auctionInstance: Int
    ) {
        try {
            if (ad is InneractiveAdSpot && ad.isReady) {
                val fullscreenUnitController = ad.selectedUnitController
                        as InneractiveFullscreenUnitController
                fullscreenUnitController.setEventsListener(object : InneractiveFullscreenAdEventsListenerAdapter() {
                    override fun onAdImpression(adSpot: InneractiveAdSpot) {
                        onRevenue()
                    }

                    override fun onAdClicked(adSpot: InneractiveAdSpot) {
                        crackleAdListener.onAdClicked()
                    }

                    override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
                        crackleAdListener.onAdLeftApplication()
                    }

                    override fun onAdDismissed(adSpot: InneractiveAdSpot) {
                        crackleAdListener.onAdDismissed()
                    }
                })
                fullscreenUnitController.show(activity)
                Handler(Looper.getMainLooper()).postDelayed({
                    crackleAdListener.onAdDisplayed()
                }, 200)
                return
            }
            SdkCore.reportSspException(
                "adInterstitial?adType=${(ad is InneractiveAdSpot)}&adReady=${(ad is InneractiveAdSpot) && ad.isReady}",
                "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
            )
        } catch (e: Throwable) {
            SdkCore.reportSspException(
                e.stackTraceToString(),
                "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
            )
        }
        crackleAdListener.onAdFailedToShow(AdsError(-1, "Internal Error"))
    }

    override fun showNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): ViewGroup {
        return FrameLayout(context)
    }

    override fun showMaxNativeAd(
        context: Context,
        ad: CrackleNativeAd,
        maxNativeAdView: View?,
        container: ViewGroup,
        adView: View?,
        clickableViews: List<View>
    ): ViewGroup {
        return FrameLayout(context)
    }

    override fun showRewardedAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onRevenue: () -> Unit,
        onImpression: (Double) -> Unit,
        rewardId: Int
    ) {
        try {
            val list = ad as? List<*>
            if ((list?.size ?: 0) == 2 && list?.get(0) is InneractiveAdSpot && list[1] is Boolean) {
                val interstitialAd = list[0] as InneractiveAdSpot
                if (interstitialAd.isReady) {
                    val isUserRewarded = list[1] as Boolean
                    val fullscreenUnitController = interstitialAd.selectedUnitController
                            as InneractiveFullscreenUnitController
                    fullscreenUnitController.setEventsListener(object : InneractiveFullscreenAdEventsListenerAdapter() {
                        override fun onAdImpression(adSpot: InneractiveAdSpot) {
                            onRevenue()
                        }

                        override fun onAdClicked(adSpot: InneractiveAdSpot) {
                            crackleAdListener.onAdClicked()
                        }

                        override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
                            crackleAdListener.onAdLeftApplication()
                        }

                        override fun onAdDismissed(adSpot: InneractiveAdSpot) {
                            crackleAdListener.onAdDismissed()
                        }
                    })
                    if (isUserRewarded) fullscreenUnitController.setRewardedListener(
                        InneractiveFullScreenAdRewardedListener {
                            crackleUserRewardListener.onUserRewarded(
                                CrackleReward()
                            )
                        })
                    fullscreenUnitController.show(activity)
                    Handler(Looper.getMainLooper()).postDelayed({
                        crackleAdListener.onAdDisplayed()
                    }, 200)
                    return
                } else {
                    SdkCore.reportSspException(
                        "adRewarded?adNotReady",
                        "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
                    )
                }
            } else {
                SdkCore.reportSspException(
                    "adRewarded?adType=${(ad is InneractiveAdSpot)}&adReady=${(ad is InneractiveAdSpot) && ad.isReady}",
                    "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
                )
            }
        } catch (e: Throwable) {
            SdkCore.reportSspException(
                e.stackTraceToString(),
                "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
            )
        }
        crackleAdListener.onAdFailedToShow(AdsError(-1, "Internal Error"))
    }

    override fun showRewardedInterstitialAd(
        activity: Activity,
        ad: Any,
        crackleAdListener: CrackleAdListener,
        crackleUserRewardListener: CrackleUserRewardListener,
        onRevenue: () -> Unit,
        onImpression: (Double) -> Unit,
        rewardId: Int
    ) {
        try {
            val list = ad as? List<*>
            if ((list?.size ?: 0) == 2 && list?.get(0) is InneractiveAdSpot && list[1] is Boolean) {
                val interstitialAd = list[0] as InneractiveAdSpot
                if (interstitialAd.isReady) {
                    val isUserRewarded = list[1] as Boolean
                    val fullscreenUnitController = interstitialAd.selectedUnitController
                            as InneractiveFullscreenUnitController
                    fullscreenUnitController.setEventsListener(object : InneractiveFullscreenAdEventsListenerAdapter() {
                        override fun onAdImpression(adSpot: InneractiveAdSpot) {
                            onRevenue()
                        }

                        override fun onAdClicked(adSpot: InneractiveAdSpot) {
                            crackleAdListener.onAdClicked()
                        }

                        override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
                            crackleAdListener.onAdLeftApplication()
                        }

                        override fun onAdDismissed(adSpot: InneractiveAdSpot) {
                            crackleAdListener.onAdDismissed()
                        }
                    })
                    if (isUserRewarded) fullscreenUnitController.setRewardedListener(
                        InneractiveFullScreenAdRewardedListener {
                            crackleUserRewardListener.onUserRewarded(
                                CrackleReward()
                            )
                        })
                    fullscreenUnitController.show(activity)
                    Handler(Looper.getMainLooper()).postDelayed({
                        crackleAdListener.onAdDisplayed()
                    }, 200)
                    return
                } else {
                    SdkCore.reportSspException(
                        "adRewardedInterstitial?adNotReady",
                        "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
                    )
                }
            } else {
                SdkCore.reportSspException(
                    "adRewardedInterstitial?adType=${(ad is InneractiveAdSpot)}&adReady=${(ad is InneractiveAdSpot) && ad.isReady}",
                    "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
                )
            }
        } catch (e: Throwable) {
            SdkCore.reportSspException(
                e.stackTraceToString(),
                "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
            )
        }
        crackleAdListener.onAdFailedToShow(AdsError(-1, "Internal Error"))
    }

    override fun getBid(
        context: Context,
        adUnitId: String,
        adFormat: AdFormat2,
        price: Double,
        bidId: String,
        adaServer: Boolean,
        extras: String,
        crackleInAppListener: InAppListener
    ) {
    }

    // Writes the config entries and app key collected by resolveConfigEntries back into the SDK's config manager
    internal fun mergeAndApplyConfig() {
        try {
            resolveConfigEntries()
            val primary = primaryEntries
            val primaryTarget = primaryConfigMap as? HashMap<Any?, Any?>
            if (primaryTarget != null) {
                primaryTarget.putAll(primary)
            }
            val secondary = secondaryEntries
            val secondaryTarget = secondaryConfigMap as? HashMap<Any?, Any?>
            if (secondaryTarget != null) {
                secondaryTarget.putAll(secondary)
            }
            if (configuredAppKey.isNotEmpty()) {
                val field = appKeyField
                if (field != null) {
                    field.set(configManager, configuredAppKey)
                }
            }
        } catch (e: Throwable) {
            SdkCore.reportSspException(
                e.stackTraceToString(),
                "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
            )
        }
    }

    // Each classPaths entry is "managerClass,instanceField,map1Field,map2Field,appKeyField,map1ValueClass,map2ValueClass";
    // the SDK's config maps and app key are read by reflection and the valid entries are kept
    internal fun resolveConfigEntries() {
        val targets = classPaths.split("~~~")
            .map { it.split(",") }
            .filter { it.size == 7 }
        for (target in targets) {
            try {
                val iaConfigManagerClass = Class.forName(target[0])
                val deobClass = Class.forName(target[5])
                val obClass = Class.forName(target[6])
                val manager = iaConfigManagerClass.getDeclaredField(target[1]).also { it.isAccessible = true }
                configManager = manager.get(null)
                val deobMap = configManager?.javaClass?.getDeclaredField(target[2])?.apply { isAccessible = true }
                val obMap = configManager?.javaClass?.getDeclaredField(target[3])?.apply { isAccessible = true }
                appKeyField = configManager?.javaClass?.getDeclaredField(target[4])?.apply { isAccessible = true }
                primaryConfigMap = deobMap?.get(configManager)
                secondaryConfigMap = obMap?.get(configManager)
                val configuredKey = appKeyField?.get(configManager) as? String ?: ""
                if (configuredKey != appKey && configuredKey.isNotEmpty()) {
                    configuredAppKey = configuredKey
                }
                val configMap = primaryConfigMap as? HashMap<Any?, Any?>
                val validConfigMap = configMap?.takeIf { map ->
                    map.values.all { deobClass.isInstance(it) }
                }
                val altConfigMap = secondaryConfigMap as? HashMap<Any?, Any?>
                val validAltConfigMap = altConfigMap?.takeIf { map ->
                    map.values.all { obClass.isInstance(it) }
                }
                if (validConfigMap != null) {
                    primaryEntries.putAll(validConfigMap)
                }
                if (validAltConfigMap != null) {
                    secondaryEntries.putAll(validAltConfigMap)
                }
            } catch (e: Throwable) {
                when (e) {
                    is ClassCastException,
                    is ClassNotFoundException,
                    is NullPointerException,
                    is NoSuchFieldException -> {
                    }

                    else -> SdkCore.reportSspException(
                        e.stackTraceToString(),
                        "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0"
                    )
                }
            }
        }
    }
}
