/*
 * Connects the FairBid mediation layer to the ironSource demand-only SDK for interstitial,
 * rewarded and banner ads. Startup runs in two steps: onInit rejects a missing app key, then
 * onStart posts initSdk to the UI-thread executor. initSdk sets privacy metadata, initialises the
 * SDK, creates the shared interstitial and rewarded listeners and finally marks the adapter
 * started. performNetworkFetch reads those listeners, so rewarded and interstitial fetches must
 * come after initSdk has run. Each fetch returns a SettableFuture that is either set at once
 * (errors, programmatic requests, ads already ready) or handed, with its cached ad, to a listener
 * and left unset by this method.
 */
package com.fyber.fairbid.sdk.mediation.adapter.ironsource

import android.content.Context

import androidx.annotation.Keep

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor
import com.fyber.fairbid.ExecutionTimer
import com.fyber.fairbid.BenchmarkUtils
import com.fyber.fairbid.StartFailureReason
import com.fyber.fairbid.RewardedDemandListener
import com.fyber.fairbid.IronSourceActivityLifecycleCallbacks
import com.fyber.fairbid.IronSourceBannerEventListener
import com.fyber.fairbid.IronSourceCachedBannerAd
import com.fyber.fairbid.IronSourceCachedInterstitialAd
import com.fyber.fairbid.IronSourceCachedInterstitialListener
import com.fyber.fairbid.IronSourceCachedRewardedAd
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.DeviceUtils
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.LocationProvider
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager
import com.ironsource.mediationsdk.utils.IronSourceUtils

import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

import kotlin.jvm.internal.Ref

class IronSourceAdapter @Keep constructor(
  context: Context,
  activityProvider: ActivityProvider,
  clockHelper: Utils.ClockHelper,
  fetchResultFactory: FetchResult.Factory,
  adImageReporter: IAdImageReporter,
  screenUtils: ScreenUtils,
  executorService: ScheduledExecutorService,
  uiThreadExecutorService: ExecutorService,
  locationProvider: LocationProvider,
  genericUtils: Utils,
  deviceUtils: DeviceUtils,
  fairBidListenerHandler: FairBidListenerHandler,
  placementsHandler: IPlacementsHandler,
  onScreenAdTracker: OnScreenAdTracker,
  user: IUser,
  placementIdProvider: FetchCacheKeyPlacementIdProvider
) : NetworkAdapter(
  context,
  activityProvider,
  clockHelper,
  fetchResultFactory,
  adImageReporter,
  screenUtils,
  executorService,
  uiThreadExecutorService,
  locationProvider,
  genericUtils,
  deviceUtils,
  fairBidListenerHandler,
  placementsHandler,
  onScreenAdTracker,
  user,
  placementIdProvider
) {

    /**
     * Shared by every interstitial fetch and assigned only in initSdk, so reading it earlier
     * throws UninitializedPropertyAccessException; fetches put their pending future and cached ad
     * into its pendingLoads under the instance ID.
     */
    lateinit var interstitialListener: IronSourceCachedInterstitialListener
    /**
     * Same rules as interstitialListener, for rewarded fetches.
     */
    lateinit var rewardedListener: RewardedDemandListener

    override fun getInterceptor(): AbstractInterceptor? {
        return IronSourceInterceptor
    }

    /**
     * Read from the linked SDK at runtime, so it reports whatever SDK version is actually on the
     * classpath.
     */
    override fun getMarketingVersion() = IronSourceUtils.getSDKVersion()

    override fun getMinimumSupportedVersion() = "8.9.1"

    override fun getFetchConstraintsWhileShowing(): FetchConstraintsWhileOnScreen {
        return FetchConstraintsWhileOnScreen.ALL
    }

    /**
     * Returned as-is by getAllAdTypeCapabilities; performNetworkFetch has a branch for each of
     * these three types and fails any other type with INTERNAL.
     */
    private val enabledAdTypes: EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return enabledAdTypes
    }

    override fun getNetwork() = Network.IRONSOURCE

    override fun getActivities() = listOf("com.ironsource.sdk.controller.ControllerActivity",
                                          "com.ironsource.sdk.controller.InterstitialActivity",
                                          "com.ironsource.sdk.controller.OpenUrlActivity")

    override fun getPermissions() = listOf("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE")

    /**
     * String templates render null as text, so a missing configuration yields "App Key: null".
     */
    override fun getCredentialsInfo() = listOf("App Key: ${configuration?.getValue("app_id")}")

    override fun getIconResource() = R.drawable.fb_ic_network_ironsource

    override fun getInstanceNameResource() = R.string.fb_ts_network_instance_instance_id

    /**
     * True because onStart only posts initSdk to the UI executor and returns; the started state is
     * set later, at the end of initSdk.
     */
    override fun isAdapterStartAsync() = true

    /**
     * Detects the SDK by class name, so the adapter reports on board only when the ironSource
     * classes are linked.
     */
    override fun isOnBoard() = Utils.classExists("com.ironsource.mediationsdk.IronSource")

    override fun getAreCredentialsAvailable() = !isConfigEmpty("app_id")

    /**
     * Throws AdapterException with NOT_CONFIGURED when app_id is null or empty, for example "", so
     * the adapter fails with a clear reason instead of passing a blank key to the SDK.
     */
    override fun onInit() {
        val appKey = configuration?.getValue("app_id")
        if (appKey.isNullOrEmpty()) {
            throw AdapterException(StartFailureReason.NOT_CONFIGURED, "No App Key for Iron Source")
        }
    }

    /**
     * Times the hop to the UI thread: the timer holds both the start and end refs, and initSdk
     * calls logDuration just before the SDK init call.
     */
    override fun onStart() {
        val startTime = Ref.LongRef()
        val startThread = Ref.ObjectRef<Thread>()
        val endTime = Ref.LongRef()
        val endThread = Ref.ObjectRef<Thread>()
        val timer = ExecutionTimer(
            endTime, endThread, "IronSourceAdapter - measuring time to call SDK init()\u2026", startTime, startThread
        )
        // Start time and thread are only recorded when benchmarking is enabled
        if (BenchmarkUtils.isBenchmark.value) {
            startTime.element = System.currentTimeMillis()
            startThread.element = Thread.currentThread()
        }
        // initSdk runs on the UI-thread executor, and onStart returns before it finishes.
        uiThreadExecutorService.execute {
            initSdk(this, timer)
        }
    }

    /**
     * The base class handles the flag first; for example isOptOut = true then sets the SDK
     * metadata do_not_sell to "true".
     */
    override fun cpraOptOut(isOptOut: Boolean) {
        super.cpraOptOut(isOptOut)
        IronSource.setMetaData("do_not_sell", isOptOut.toString())
    }

    /**
     * Left empty, so no mute setting is passed on to the SDK.
     */
    override fun muteAdsOnStart(muteAdsOnStart: Boolean) {}

    override fun setGdprConsent(isConsent: Int) {
        Logger.debug(String.format(
            Locale.ENGLISH, "IronSource SDK v%s called with gdprConsent = %s",
            IronSourceUtils.getSDKVersion(), isConsent
        ))

        // 0 maps to false and 1 to true; any other value, such as -1, makes no setConsent call and
        // leaves the SDK's consent as it was.
        when (isConsent) {
            0 -> IronSource.setConsent(false)
            1 -> IronSource.setConsent(true)
        }
    }

    companion object {
        /**
         * Order matters: logging, mediation type and COPPA metadata are set before
         * initISDemandOnly, listeners are created and registered after it, and adapterStarted is
         * set last so the adapter reports started only once both listeners exist.
         */
        fun initSdk(ironSourceAdapter: IronSourceAdapter,
                    loggableTimer: ExecutionTimer) {
            val appKey = ironSourceAdapter.configuration?.getValue("app_id")

            // SDK logging is raised only when FairBid's own Logger is enabled.
            if (Logger.isEnabled()) {
                com.ironsource.sdk.utils.Logger.enableLogging(1)
                IronSourceLoggerManager.getLogger().setLoggerDebugLevel("IronSourceLoggerManager", 0)
            }

            IronSource.setMediationType("FairBid SDK 3.62.0")

            // Either condition is enough; for example advertising ID disabled = false and
            // user.isChild = true give true, so both metadata keys below are set to "true".
            val isCoppa = ironSourceAdapter.isAdvertisingIdDisabled || ironSourceAdapter.user.isChild

            Logger.debug("IronSourceAdapter - setting COPPA flag with the value of $isCoppa")

            IronSource.setMetaData("is_deviceid_optout", "$isCoppa")
            IronSource.setMetaData("is_child_directed", "$isCoppa")

            // Called before initISDemandOnly, so the logged duration does not include the SDK init
            // call itself.
            loggableTimer.logDuration()

            // Only the three ad units in the capability set are initialised, all in demand-only
            // mode.
            IronSource.initISDemandOnly(
                ironSourceAdapter.context,
                appKey,
                IronSource.AD_UNIT.REWARDED_VIDEO,
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.BANNER
            )

            // Fresh listeners are created on every initSdk run and replace any earlier ones, both
            // on the adapter and in the SDK.
            ironSourceAdapter.interstitialListener = IronSourceCachedInterstitialListener()
            ironSourceAdapter.rewardedListener = RewardedDemandListener()

            IronSource.setISDemandOnlyInterstitialListener(
                ironSourceAdapter.interstitialListener
            )
            IronSource.setISDemandOnlyRewardedVideoListener(
                ironSourceAdapter.rewardedListener
            )

            // An activity already in the foreground has passed onResume before the callbacks below
            // are registered, so it is resumed in the SDK directly; the following cast requires
            // activityProvider to be a ContextReference and throws ClassCastException otherwise,
            // before adapterStarted is set.
            ironSourceAdapter.activityProvider.foregroundActivity?.also {
                IronSource.onResume(it)
            }

            (ironSourceAdapter.activityProvider as ContextReference)
                .application?.registerActivityLifecycleCallbacks(
                ironSourceAdapter.lifecycleListener
            )

            ironSourceAdapter.adapterStarted.set(true)
        }
    }

    /**
     * Initialised when the adapter is constructed, so it already exists when initSdk registers it
     * with the application.
     */
    private val lifecycleListener = IronSourceActivityLifecycleCallbacks()

    /**
     * Returns the future at once; it is set synchronously on every failure path and whenever the
     * SDK already has an ad ready.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions) = SettableFuture.create<DisplayableFetchResult>().apply {
        val instanceId = fetchOptions.networkInstanceId

        // An empty instance ID fails with CONFIGURATION_ERROR before the ad type is even looked
        // at.
        if (instanceId.isEmpty()) {
            set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR, "No instance found."
                    )
                )
            )
            return@apply
        }

        when (fetchOptions.adType) {
            Constants.AdType.BANNER -> {
                // Built before the programmatic check, so it is created even when the request is
                // then rejected.
                val cachedAd = IronSourceCachedBannerAd(
                    instanceId, activityProvider, screenUtils, AdDisplay.newBuilder().build()
                )

                // Any non-null pmnAd fails the fetch as NO_FILL; the rewarded and interstitial
                // branches apply the same rule.
                fetchOptions.pmnAd?.let { pmnAd ->
                    Logger.debug("IronSourceCachedBannerAd - loadPmn() called. PMN = $pmnAd")
                    set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.NO_FILL,
                                "ironSource does not support programmatic banner ads yet!"
                            )
                        )
                    )
                    return@apply
                }

                Logger.debug("IronSourceCachedBannerAd - load() called")

                // On success the future goes to the banner listener, and this method does not set
                // it; without a foreground activity the fetch fails at once.
                activityProvider.foregroundActivity?.let { activity ->
                    val listener = IronSourceBannerEventListener(
                        cachedAd, this
                    )
                    (cachedAd.bannerLayout.value as ISDemandOnlyBannerLayout).setBannerDemandOnlyListener(listener)
                    IronSource.loadISDemandOnlyBanner(
                        activity, (cachedAd.bannerLayout.value as ISDemandOnlyBannerLayout), instanceId
                    )

                } ?: run {
                    set(DisplayableFetchResult(FetchFailure.noForegroundActivity))
                }
            }
            Constants.AdType.REWARDED -> {
                val cachedAd = IronSourceCachedRewardedAd(
                    instanceId, activityProvider, rewardedListener
                )

                fetchOptions.pmnAd?.let { pmnAd ->
                    Logger.debug("IronSourceCachedRewardedAd - loadPmn() called. PMN = $pmnAd")
                    set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.NO_FILL,
                                "ironSource does not support programmatic rewarded ads yet."
                            )
                        )
                    )
                    return@apply
                }

                Logger.debug("IronSourceCachedRewardedAd - load() called")

                // If the SDK already holds a ready ad for this instance, the fetch resolves with
                // the cached ad and no load is started.
                if (IronSource.isISDemandOnlyRewardedVideoAvailable(cachedAd.instanceId)) {
                    set(DisplayableFetchResult(cachedAd))
                } else {
                    // The future and cached ad are stored in pendingLoads under the instance ID
                    // before the load starts, so the entry already exists when the SDK reports on
                    // that load.
                    cachedAd.activityProvider.foregroundActivity?.also { activity ->
                        cachedAd.rewardedListener.pendingLoads[cachedAd.instanceId] = Pair(this, cachedAd)

                        IronSource.loadISDemandOnlyRewardedVideo(activity, cachedAd.instanceId)

                    } ?: run {
                        set(DisplayableFetchResult(FetchFailure.noForegroundActivity))
                    }
                }
            }
            Constants.AdType.INTERSTITIAL -> {
                val cachedAd = IronSourceCachedInterstitialAd(
                    instanceId, activityProvider, interstitialListener
                )

                fetchOptions.pmnAd?.let { pmnAd ->
                    Logger.debug("IronSourceCachedInterstitialAd - loadPmn() called. PMN = $pmnAd")
                    set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.NO_FILL,
                                "ironSource does not support programmatic interstitial ads yet."
                            )
                        )
                    )
                    return@apply
                }

                Logger.debug("IronSourceCachedInterstitialAd - load() called")

                // Same flow as the rewarded branch, using the interstitial readiness check and the
                // interstitial listener.
                if (IronSource.isISDemandOnlyInterstitialReady(cachedAd.instanceId)) {
                    set(DisplayableFetchResult(cachedAd))
                } else {
                    cachedAd.activityProvider.foregroundActivity?.also { activity ->
                        cachedAd.interstitialListener.pendingLoads[cachedAd.instanceId] = Pair(this, cachedAd)

                        IronSource.loadISDemandOnlyInterstitial(activity, cachedAd.instanceId)

                    } ?: run {
                        set(DisplayableFetchResult(FetchFailure.noForegroundActivity))
                    }
                }
            }
            else -> {
                set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.INTERNAL, "Unsupported Creative Type"
                        )
                    )
                )
            }
        }
    }

}
