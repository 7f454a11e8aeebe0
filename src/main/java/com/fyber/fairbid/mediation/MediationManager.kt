/*
 * Coordinates ad mediation: it finds network adapters at start-up, starts placement requests,
 * answers availability and impression-data queries, and tracks user sessions across pauses.
 * start() registers analytics listeners, then on the executor scans adapters into the adapter pool
 * and sends the mediate start request. Request work waits for adapterPool.configurationFinished,
 * and ODT work waits for mediationConfig.loadedFuture. requestPlacement shares one future per ad
 * type and placement through ongoingFetches, and the completion listener removes that entry.
 * isAvailable and getImpressionData call isFillAvailable, which drops a stale cached fill and may
 * start an auto request through requestPlacement.
 */
package com.fyber.fairbid.mediation

import android.content.Context
import com.fyber.fairbid.ActiveUserReporter
import com.fyber.fairbid.AdShower
import com.fyber.fairbid.AdTransparencyEventReporter
import com.fyber.fairbid.AnalyticsEventType
import com.fyber.fairbid.AnrReporter
import com.fyber.fairbid.AuditRequest
import com.fyber.fairbid.AutoRequestController
import com.fyber.fairbid.AutoRequestRestarter
import com.fyber.fairbid.BannerController
import com.fyber.fairbid.BannerDisplayHandler
import com.fyber.fairbid.BannerTimeAnalyticsCollector
import com.fyber.fairbid.DefaultImpressionData
import com.fyber.fairbid.EventDispatchHelper
import com.fyber.fairbid.ExpirationListener
import com.fyber.fairbid.ExpirationTracker
import com.fyber.fairbid.FallbackMode
import com.fyber.fairbid.FallbackModeDefaults
import com.fyber.fairbid.FastFirstRequestGate
import com.fyber.fairbid.ImpressionDataFactory
import com.fyber.fairbid.MainThreadInterstitialListener
import com.fyber.fairbid.MediateRefreshHandler
import com.fyber.fairbid.MediateStartHandler
import com.fyber.fairbid.MediationEventHub
import com.fyber.fairbid.MediationEventReporter
import com.fyber.fairbid.MediationManagerBase
import com.fyber.fairbid.MediationRequestCachedAd
import com.fyber.fairbid.MediationRequestHelper
import com.fyber.fairbid.OdtRequestSender
import com.fyber.fairbid.OdtRequestSource
import com.fyber.fairbid.OnRequestStartedCallback
import com.fyber.fairbid.OneDtIdConfig
import com.fyber.fairbid.PauseSignal2
import com.fyber.fairbid.PauseSignalListener
import com.fyber.fairbid.PlacementAdContext
import com.fyber.fairbid.PlacementExpiryTask
import com.fyber.fairbid.PlacementIdProviderHolder
import com.fyber.fairbid.PlacementRequestResult
import com.fyber.fairbid.RewardedAd2
import com.fyber.fairbid.SdkInitializer
import com.fyber.fairbid.TrackingEventReporter
import com.fyber.fairbid.UnavailabilityFallbackHandler
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.LossNotificationReason
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.PauseSignal
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.adapter.AdapterScanner
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.mediation.adapter.marketplace.MarketplaceAdapter
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.session.UserSessionTracker

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Every collaborator comes in through the internal constructor. The init block wires event
 * listeners whose callbacks re-enter requestPlacement, so requests can start from event handlers
 * as well as from public calls.
 */
class MediationManager internal constructor(
    private val executorService: ScheduledThreadPoolExecutor,
    private val activityProvider: ContextReference,
    private val adLifecycleEventStream: MediationEventHub,
    private val clockHelper: Utils.ClockHelper,
    private val analyticsReporter: MediationEventReporter,
    private val autoRequestController: AutoRequestController,
    private val adapterPool: AdapterPool,
    private val mediationConfig: MediationConfig,
    private val userSessionTracker: UserSessionTracker,
    private val placementsHandler: PlacementsHandler,
    private val expirationManager: ExpirationTracker,
    private val mediateEndpointHandler: SdkInitializer,
    private val unavailabilityFallbackHandler: UnavailabilityFallbackHandler,
    private val bannerController: AdShower,
    private val onScreenAdTracker: OnScreenAdTracker,
    private val anrReporter: AnrReporter,
    private val odtHandler: OdtRequestSender,
    private val user: IUser,
    private val activeUserReporter: ActiveUserReporter,
    private val placementIdProvider: FetchCacheKeyPlacementIdProvider,
    private val availabilityChecker: PlacementIdProviderHolder
) : MediationManagerBase {

    /**
     * Holds the future of each running non-banner fetch, keyed by ad type and placement id, from
     * creation until its completion listener removes it. For example, two calls for (INTERSTITIAL,
     * 123) made while the first fetch runs get the same future. Callers and executor listeners
     * both touch the map, so it is a ConcurrentHashMap.
     */
    private val ongoingFetches: MutableMap<Pair<Constants.AdType, Int>, SettableFuture<PlacementRequestResult>> =
        ConcurrentHashMap()

    /**
     * Builds three event listeners and a pause listener once per manager. Every request they
     * trigger flows back through requestPlacement, so it gets the same analytics, sharing and
     * deferral as a manual request.
     */
    init {
        // Inside this block, `it` is SdkHolder, which supplies the impressions store, display
        // metrics and adapter settings shared by the listeners below.
        SdkHolder.let {
            val impressionsStore = it.getImpressionsStore()
            // The trailing lambda lets this listener start a request. It builds a MediationRequest
            // marked with setAutoRequest and passes no started callback, so requestPlacement
            // reports it as an auto request and returns any ongoing fetch for the same key.
            val rewardedAutoRequestEventListener = RewardedAd2(
                autoRequestController,
                executorService,
                impressionsStore,
                it.getDisplayMetricsProvider(),
                SdkHolder.serviceContainer.timeProvider.value,
                userSessionTracker,
                it.getAdapterSettings()
            ) { adType, placementId ->
                requestPlacement(
                    MediationRequest(adType, placementId).apply { setAutoRequest() },
                    null
                )
            }

            // Receives the same constructor arguments and the same auto-request lambda as the
            // RewardedAd2 listener above, so requests it triggers are also reported as auto
            // requests.
            val ingamePlaceholderListener = MainThreadInterstitialListener(
                autoRequestController,
                executorService,
                impressionsStore,
                it.getDisplayMetricsProvider(),
                SdkHolder.serviceContainer.timeProvider.value,
                userSessionTracker,
                it.getAdapterSettings()
            ) { adType, placementId ->
                requestPlacement(
                    MediationRequest(adType, placementId).apply { setAutoRequest() },
                    null
                )
            }

            // Passes the request and callback through unchanged. requestPlacement only sends the
            // banner refresh event when the request already has isRefresh set, and this lambda
            // does not set it.
            val refreshRequestGenerator = { request: MediationRequest, callback: OnRequestStartedCallback? ->
                requestPlacement(request, callback)
            }

            // The core component is wrapped in lazy, so BannerDisplayHandler resolves it on first
            // use rather than while this init block runs.
            val bannerAnalyticsCollector: BannerTimeAnalyticsCollector = BannerTimeAnalyticsCollector(
                autoRequestController, impressionsStore, it.getDisplayMetricsProvider(), it.getAdapterSettings(), userSessionTracker,
                    BannerDisplayHandler(
                        refreshRequestGenerator,
                        activityProvider,
                        bannerController,
                        lazy { SdkHolder.getCoreComponent() }
                    )
                )

            // Lets autoRequestController receive the activity provider's pause signal
            // notifications.
            activityProvider.pauseSignal.listeners.add(autoRequestController)

            // Each listener is registered with executorService as its executor argument, the same
            // executor that runs the rest of this manager's deferred work.
            adLifecycleEventStream.eventBus.addListener(
                rewardedAutoRequestEventListener,
                executorService
            )

            adLifecycleEventStream.eventBus.addListener(
                ingamePlaceholderListener,
                executorService
            )

            adLifecycleEventStream.eventBus.addListener(bannerAnalyticsCollector, executorService)
        }
    }

    /**
     * Defers ANR reporting until adapterPool.configurationFinished completes, then runs it on the
     * executor, so reportAnrs receives a pool whose configuration is finished. start() calls this
     * once.
     */
    fun startAnrReporting() {
        FutureUtils.runWhenDone(adapterPool.configurationFinished, executorService) {
            anrReporter.reportAnrs(adapterPool)
        }
    }

    /**
     * Runs right away if configuration has finished, otherwise once it does. The session-timeout
     * path in trackUserSession sends the same kind of request, but with false for both flags where
     * this call passes true.
     */
    fun refreshMediateEndpoint() {
        runAfterConfigurationFinished {
            mediateEndpointHandler.requester.request(MediateRefreshHandler(mediateEndpointHandler, true), true)
        }
    }

    /**
     * Registers the tracking and ad-transparency reporters first, then moves adapter discovery and
     * the mediate start request onto the executor, so this method returns before scanning
     * finishes. Session tracking, the auto-request restarter, ANR reporting and ODT are then
     * hooked up, and each of them runs later on its own trigger.
     */
    fun start(context: Context) {
        adLifecycleEventStream.eventBus.addListener(
            TrackingEventReporter(executorService, analyticsReporter, clockHelper),
            executorService
        )
        adLifecycleEventStream.eventBus.addListener(
            AdTransparencyEventReporter(
                analyticsReporter,
                adapterPool,
                executorService
            ),
            executorService
        )
        // The mediate start request is sent only after the synchronized block below has filled the
        // pool, so it sees every adapter that was found, plus the marketplace adapter.
        executorService.execute {
            val adapterClasses = AdapterScanner.scan()
            val applicationContext = context.applicationContext
            // Holds adapterPool's monitor while both adapter maps are filled, so other code that
            // locks adapterPool does not see a partly filled pool.
            synchronized(adapterPool) {
                // Adapters whose SDK is missing or lacks its activities are kept apart from the usable ones.
                for (adapterClass in adapterClasses) {
                    // Each adapter is built from the pool's shared utilities. A null result means
                    // the class could not be loaded, and that adapter goes into neither map.
                    val adapter = NetworkAdapter.createAdapterFromKlass(
                        adapterClass,
                        applicationContext,
                        activityProvider,
                        adapterPool.clock,
                        adapterPool.fetchResultFactory,
                        adapterPool.imageReporter,
                        adapterPool.screenUtils,
                        adapterPool.executorService,
                        adapterPool.uiExecutor,
                        adapterPool.deviceUtils,
                        adapterPool.listenerHandler,
                        adapterPool.locationProvider,
                        adapterPool.genericUtils,
                        placementsHandler,
                        onScreenAdTracker,
                        user,
                        placementIdProvider
                    )
                    if (adapter != null) {
                        if (adapter.isOnBoard) {
                            Logger.info("AdapterPool - ${adapter.marketingName} SDK is present.")
                            // A null application context counts as a failed activity check, so the
                            // adapter falls through to unavailableAdapters. Both maps are keyed by
                            // canonicalName, so a later adapter with the same name replaces an
                            // earlier one.
                            if (adapterPool.contextReference.applicationContext != null &&
                                adapter.checkActivities(adapterPool.contextReference.applicationContext)
                            ) {
                                adapterPool.onBoardAdapters[adapter.canonicalName] = adapter
                                // Skips the unavailableAdapters insert below. Only adapters that
                                // are on board and pass the activity check reach this line.
                                continue
                            }
                            Logger.error("AdapterPool - ${adapter.marketingName} SDK disabled due to missing activities. Please check your AndroidManifest.xml.")
                        } else {
                            Logger.info("AdapterPool - ${adapter.marketingName} SDK is not present.")
                        }
                        // Reached both by adapters whose SDK is absent and by adapters that failed
                        // the activity check.
                        adapterPool.unavailableAdapters[adapter.canonicalName] = adapter
                    } else {
                        Logger.debug("AdapterPool - Could not load adapter for $adapterClass")
                    }
                }
                // The marketplace adapter is built directly rather than found by the scanner. It
                // is put into onBoardAdapters with no isOnBoard or activity check, so it is usable
                // even when no scanned adapter is.
                val marketplaceAdapter: NetworkAdapter = MarketplaceAdapter(
                    applicationContext,
                    activityProvider,
                    adapterPool.screenUtils,
                    adapterPool.executorService,
                    adapterPool.listenerHandler,
                    adapterPool.uiExecutor,
                    adapterPool.clock,
                    adapterPool.fetchResultFactory,
                    adapterPool.imageReporter,
                    adapterPool.locationProvider,
                    adapterPool.genericUtils,
                    adapterPool.deviceUtils,
                    placementsHandler,
                    onScreenAdTracker,
                    adapterPool.marketplaceSetup.bidRequester,
                    user,
                    placementIdProvider
                )
                adapterPool.onBoardAdapters[marketplaceAdapter.canonicalName] = marketplaceAdapter
            }
            // Passes false as the second argument, whereas refreshMediateEndpoint passes true.
            mediateEndpointHandler.requester.request(MediateStartHandler(mediateEndpointHandler), false)
        }
        // Each pause signal notification schedules trackUserSession on the executor with that
        // signal, keeping session reporting off the thread that raised the signal.
        activityProvider.pauseSignal.listeners.add(
            PauseSignalListener {
                executorService.execute { trackUserSession(it) }
            }
        )

        Logger.debug("Registering the autorequest restarter for this session")
        // The restarter is registered and then not kept, so this manager has no handle to remove
        // it later.
        AutoRequestRestarter(autoRequestController, executorService).apply {
            register(
                activityProvider,
                adLifecycleEventStream
            )
        }
        // Both calls only attach listeners to futures, so they do not wait for adapters or
        // configuration here.
        startAnrReporting()
        startOdtOnConfigurationLoaded()
    }

    /**
     * The listener is a plain Runnable, so it runs whether the config loaded or failed. That lets
     * a session be tracked even for a signal raised before the config was available.
     */
    fun trackSessionOnLoad(signal: PauseSignal2) {
        mediationConfig.loadedFuture.addListener(Runnable { trackUserSession(signal) }, executorService)
    }

    /**
     * Reports the active user on every call, then decides between a new session and a foreground
     * event by comparing background time with the configured timeout.
     */
    private fun trackUserSession(signal: PauseSignal) {
        activeUserReporter.reportActiveUser()
        // While still paused, the time is measured up to now. After a resume, it is the resume
        // time minus the pause time. For example, pause at 10_000 ms and resume at 75_500 ms give
        // 65_500 ms.
        val timeInBackground = signal.let {
            if (it.paused.get()) {
                System.currentTimeMillis() - it.pauseTimestamp
            } else {
                it.resumeTimestamp - it.pauseTimestamp
            }
        }
        // Whole seconds are compared with a strict greater-than. In the example above, 65_500 /
        // 1000 = 65, which starts a new session when the timeout is 60. A gap of 60_999 ms gives
        // 60, which does not.
        if (timeInBackground / 1000 > mediationConfig.sessionBackgroundTimeoutInSeconds) {
            // A new session restarts the session tracker, sends NEW_USER_SESSION with the raw user
            // id, and refreshes the mediate endpoint right away rather than through
            // runAfterConfigurationFinished.
            userSessionTracker.start()
            val rawUserId = user.rawUserId
            val event = analyticsReporter.eventFactory.create(AnalyticsEventType.NEW_USER_SESSION)
            event.extraData["user_id"] = rawUserId
            EventDispatchHelper.send(analyticsReporter.eventSender, event, "event", event, false)
            mediateEndpointHandler.requester.request(MediateRefreshHandler(mediateEndpointHandler, false), false)
        } else {
            // A short background stay only sends USER_SESSION_IN_FOREGROUND. The session tracker
            // and the mediate endpoint are left untouched.
            val rawUserId = user.rawUserId
            val event = analyticsReporter.eventFactory.create(AnalyticsEventType.USER_SESSION_IN_FOREGROUND)
            event.extraData["user_id"] = rawUserId
            EventDispatchHelper.send(analyticsReporter.eventSender, event, "event", event, false)
        }
    }

    /**
     * Returns 0 until the mediation config has loaded. After that, it returns the current
     * session's impression count for the ad type.
     */
    fun getImpressionCount(adType: Constants.AdType): Int {
        return if (mediationConfig.isLoaded) {
            userSessionTracker.currentSession.impressionsFor(adType)
        } else {
            0
        }
    }

    /**
     * Falls back in stages. With a known placement of the right type and a cached result whose
     * fill is still ready, it returns data priced from the winning network. Otherwise it uses the
     * cached result's ad unit and request id, or the placement's default ad unit with request id
     * "0". An unknown or mismatched placement gets a null ad unit id.
     */
    fun getImpressionData(adType: Constants.AdType, placementId: Int): ImpressionData {
        // A plain map lookup that is null for an unknown id. The getPlacementForId lookups
        // elsewhere in this manager are compared against DUMMY_PLACEMENT or used directly.
        val placement = placementsHandler.placements[placementId]
        return if (placement != null && placement.adType == adType) {
            // isFillAvailable has side effects: when the fill is no longer ready, it removes the
            // cached placement and may start an auto request. So this query can change the cache.
            placementsHandler.getAuditResultImmediately(adType, placementId)?.let { auditResult ->
                val adShow = if (isFillAvailable(auditResult)) (auditResult as PlacementAdContext).networkResult else null
                if (adShow != null) {
                    ImpressionDataFactory.create(
                        adShow,
                        adShow.pricingValue,
                        userSessionTracker
                    )
                } else {
                    // The !! requires the cached request to carry a request id. A null id throws
                    // NullPointerException.
                    val placementAdContext = auditResult as PlacementAdContext
                    DefaultImpressionData(
                        adType.placementType,
                        userSessionTracker.currentSession.impressionsFor(adType),
                        placementAdContext.adUnitId.toString(),
                        placementAdContext.mediationRequest.requestId!!
                    )
                }
            } ?: DefaultImpressionData(
                adType.placementType,
                userSessionTracker.currentSession.impressionsFor(adType),
                placement.defaultAdUnit.adUnitId.toString(),
                "0"
            )
        } else {
            DefaultImpressionData(
                adType.placementType,
                userSessionTracker.currentSession.impressionsFor(adType),
                null,
                "0"
            )
        }
    }

    /**
     * The change is deferred until configuration finishes and reaches only adapters initialized at
     * that moment. Locking on the manager keeps two mute changes from interleaving over the
     * adapter list.
     */
    fun setMuted(mute: Boolean) {
        FutureUtils.runWhenDone(adapterPool.configurationFinished, executorService) {
            synchronized(this) {
                adapterPool.all.filter { it.isInitialized }.forEach { adapter ->
                    Logger.debug("changing mute state on adapter ${adapter.marketingName} to $mute")
                    adapter.muteAds(mute)
                }
            }
        }
    }

    /**
     * Checks the cached result first, then the placement's fallback sources. When the cached fill
     * is still ready, one true availability report is sent with its winner details, and a false
     * result always sends one report with all details null. As in getImpressionData,
     * isFillAvailable may drop the cache and trigger an auto request.
     */
    fun isAvailable(adType: Constants.AdType, placementId: Int): Boolean {

        var isAvailable = placementsHandler.getAuditResultImmediately(adType, placementId)?.let { auditResult ->
            (isFillAvailable(auditResult)).also { abtAvailable ->
                if (abtAvailable) {
                    val placementAdContext = auditResult as PlacementAdContext
                    analyticsReporter.reportAbtFillAvailability(
                        placementId,
                        adType,
                        true,
                        placementAdContext.winnerSource,
                        placementAdContext.mediationRequest.requestId,
                        placementAdContext.mediationRequest.mediationSessionId,
                        placementAdContext.networkResult?.networkModel
                    )
                }
            }
        } ?: false

        if (!isAvailable) {
            var placement: Placement? = null
            // A DUMMY_PLACEMENT or a placement of another ad type leaves placement null, so no
            // fallback is tried and the result stays false.
            val placementForId = unavailabilityFallbackHandler.placementsHandler.getPlacementForId(placementId)
            if (placementForId != Placement.DUMMY_PLACEMENT && placementForId.adType == adType) {
                placement = placementForId
            }
            isAvailable = if (placement != null) {
                // The mode is read from the default ad unit's configuration under
                // fallback_mode_on_show, and FallbackModeDefaults.defaultMode is used when the key
                // is missing.
                val fallbackMode = placement.defaultAdUnit.configuration
                    .get("fallback_mode_on_show", FallbackModeDefaults.defaultMode)
                // Order in which the fallback sources are tried for the configured mode
                val fallbackOrder = when (fallbackMode.ordinal) {
                    // Ordinal 0 tries WATERFALL before EXCHANGE, ordinals 1 and 3 try EXCHANGE
                    // first, and ordinals 2 and 4 pass an empty order. Any other ordinal throws
                    // NoWhenBranchMatchedException.
                    0 -> listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                    1 -> listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                    2 -> emptyList()
                    3 -> listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                    4 -> emptyList()
                    else -> throw NoWhenBranchMatchedException()
                }
                // The callback sends a true availability report with the fallback's network model,
                // winner source and ids. The handler decides whether to call it, and its Boolean
                // result becomes isAvailable.
                unavailabilityFallbackHandler.isFallbackAvailable(
                    placement,
                    fallbackOrder
                ) { networkModel, winnerSource, requestId, mediationSessionId ->
                    analyticsReporter.reportAbtFillAvailability(
                        placementId,
                        adType,
                        true,
                        winnerSource,
                        requestId,
                        mediationSessionId,
                        networkModel
                    )
                }
            } else {
                false
            }
        }

        // Sends the negative report after both the cache and the fallback have failed, so an
        // unavailable answer produces exactly one report from here.
        if (!isAvailable) {
            analyticsReporter.reportAbtFillAvailability(
                placementId,
                adType,
                false,
                null,
                null,
                null,
                null
            )
        }

        // TAG comes from the companion object.
        Logger.debug("$TAG - isAvailable ($adType, $placementId) - $isAvailable")


        return isAvailable

    }

    /**
     * Sends the ODT request only when the loaded value is exactly true, so a failed or null load
     * sends nothing. The enabled key defaults to true when absent.
     */
    fun startOdtOnConfigurationLoaded() {
        mediationConfig.loadedFuture.addListener(SettableFuture.Listener<Boolean> { loaded, _ ->
            if (loaded == true) {
                val sdkConfiguration = mediationConfig.sdkConfiguration
                if (sdkConfiguration.get("one_dt_id", OneDtIdConfig(null)).get("enabled", true)) {
                    odtHandler.sendRequest(OdtRequestSource.FAIRBID)
                }
            }
        }, executorService)
    }



    /**
     * Returns true if the winning network of the [PlacementRequestResult] is still ready to show.
     * Otherwise the cached placement is dropped and, if auto-request is enabled, requested again.
     */
    fun isFillAvailable(placementRequestResult: PlacementRequestResult): Boolean {
        // The cast means any PlacementRequestResult passed here must be a PlacementAdContext,
        // otherwise it throws ClassCastException.
        val placementAdContext = placementRequestResult as PlacementAdContext
        val adType = placementAdContext.placement.adType
        val id = placementAdContext.placement.id
        val networkResult = placementAdContext.networkResult
        var isAvailable = false
        if (networkResult != null) {
            Logger.debug("AvailabilityChecker - there is a fill for ($adType, $id) from ${networkResult.networkAdapter?.marketingName} - checking its current availability")
            val networkAdapter = networkResult.networkAdapter
            // Readiness is asked of the winning network's adapter with its instance id and with
            // the placement id from placementIdForSharedInstances, not always the placement's own
            // id. A result with no network or no adapter stays unavailable.
            if (networkAdapter != null && networkAdapter.isReady(
                    adType,
                    networkResult.networkModel.instanceId,
                    availabilityChecker.placementIdProvider.placementIdForSharedInstances(networkResult, id)
                )
            ) {
                isAvailable = true
            }
        }
        // An unready fill is dropped from the placements cache. An auto request is started only
        // when auto-request is enabled for the placement, so a caller polling availability can
        // trigger fetches.
        if (!isAvailable) {
            placementsHandler.removeCachedPlacement(placementAdContext.placement.id, placementAdContext.placement.adType)
            if (autoRequestController.isAutoRequestEnabled(placementAdContext.placement.id)) {
                // Goes through requestPlacement, so when a fetch for the same key is already
                // running, its future is shared instead of a new one being started.
                requestAutomatically(placementAdContext.mediationRequest)
            }
        }
        return isAvailable
    }

    /**
     * Starts a placement request. You must be sure to use the correct [Constants.AdType] and that the
     * placementId exists for that type. e.g.: adType [Constants.AdType.INTERSTITIAL] and placementId 123.
     * The request itself is deferred until the SDK has finished starting; an ongoing fetch for the same
     * ad type and placement is returned instead of starting a new one.
     */
    fun requestPlacement(
        mediationRequest: MediationRequest,
        requestStartedCallback: OnRequestStartedCallback?
    ) : SettableFuture<PlacementRequestResult> {
        // Runs in a fixed order: the fast-first decision, an analytics event, sharing through
        // ongoingFetches, the AuditRequest event, a deferred start, and then completion handling
        // on the executor.
        val adType = mediationRequest.adType
        val placementId = mediationRequest.placementId

        val placement = placementsHandler.getPlacementForId(placementId)
        var isFastFirstRequest: Boolean
        // Checking and adding under one lock means only the first eligible manual request per
        // placement id is marked fast-first. For example, the first manual request for precached
        // placement 123 gets true and adds 123, and a later one gets false. Auto, refresh and
        // test-suite requests never consume the slot.
        synchronized(FastFirstRequestGate) {
            isFastFirstRequest = !(mediationRequest.isTestSuiteRequest) &&
                    placement.defaultAdUnit.shouldPrecache &&
                    !mediationRequest.isAutoRequest &&
                    !mediationRequest.isRefresh &&
                    !FastFirstRequestGate.placementsWithFastFirstRequest.contains(placement.id)
            if (isFastFirstRequest) {
                FastFirstRequestGate.placementsWithFastFirstRequest.add(placement.id)
            }
        }

        mediationRequest.isFastFirstRequest = isFastFirstRequest

        // This prepared request is used only for the analytics events below. When the config is
        // not loaded, the raw request is reported. The request actually started is prepared again
        // inside runAfterConfigurationFinished.
        val request = if (mediationConfig.isLoaded) {
            MediationRequestHelper.prepare(mediationRequest, mediationConfig, placementsHandler)
        } else { mediationRequest }

        // Exactly one event type is chosen: a banner refresh wins over an auto request, and
        // anything else is manual. A banner auto request without isRefresh is reported as
        // PLACEMENT_AUTO_REQUEST. The event is sent even when an ongoing fetch is returned below.
        if (mediationRequest.adType == Constants.AdType.BANNER && mediationRequest.isRefresh) {
            val event = analyticsReporter.eventFactory.create(AnalyticsEventType.BANNER_REFRESH_TRIGGERS_REQUEST)
            val placementEvent = analyticsReporter.withPlacementData(event, request.adType, request.placementId)
            placementEvent.requestInfo = MediationEventReporter.requestInfoOf(request)
            placementEvent.extraData["refresh_interval"] = request.bannerRefreshInterval
            EventDispatchHelper.send(analyticsReporter.eventSender, placementEvent, "event", placementEvent, false)
        } else if (mediationRequest.isAutoRequest) {
            val event = analyticsReporter.eventFactory.create(AnalyticsEventType.PLACEMENT_AUTO_REQUEST)
            val placementEvent = analyticsReporter.withPlacementData(event, request.adType, request.placementId)
            placementEvent.requestInfo = MediationEventReporter.requestInfoOf(request)
            placementEvent.sessionInfo = analyticsReporter.sessionInfoProvider.current()
            placementEvent.extraData["fallback"] = request.isFallbackFillReplacer
            EventDispatchHelper.send(analyticsReporter.eventSender, placementEvent, "event", placementEvent, false)
        } else {
            val event = analyticsReporter.eventFactory.create(AnalyticsEventType.PLACEMENT_MANUAL_REQUEST)
            val placementEvent = analyticsReporter.withPlacementData(event, request.adType, request.placementId)
            placementEvent.requestInfo = MediationEventReporter.requestInfoOf(request)
            placementEvent.sessionInfo = analyticsReporter.sessionInfoProvider.current()
            placementEvent.extraData["fast_first_request"] = request.isFastFirstRequest
            EventDispatchHelper.send(analyticsReporter.eventSender, placementEvent, "event", placementEvent, false)
        }

        // Banner requests are never shared through ongoingFetches.
        val key = Pair(adType, placementId)
        val ongoingFetch = ongoingFetches[key]
        // Returning a shared future skips the AuditRequest event and the start, and the callback
        // passed to this call is never invoked.
        return if (null != ongoingFetch) {
            ongoingFetch
        } else {
            val future = SettableFuture.create<PlacementRequestResult>()
            if (adType != Constants.AdType.BANNER) {
                ongoingFetches[key] = future
            }

            // The event carries the caller's request, not the prepared one, and is sent before the
            // start, which may itself wait for configuration.
            adLifecycleEventStream.eventBus.sendEvent(
                AuditRequest(
                    mediationRequest,
                    future
                )
            )

            // Preparing again here uses the config as it stands when configuration has finished.
            // FutureUtils.run ties the result of startPlacement to the future already handed to
            // callers and to the AuditRequest.
            runAfterConfigurationFinished {
                val preparedRequest = MediationRequestHelper.prepare(mediationRequest, mediationConfig, placementsHandler)
                FutureUtils.run(
                    startPlacement(
                        placementsHandler,
                        placementId,
                        adType,
                        preparedRequest,
                        requestStartedCallback
                    ),
                    future,
                    executorService
                )
            }

            // Runs on the executor once the future completes with a result or an error. A fill
            // whose expirable result has a handler gets a PlacementExpiryTask, which holds this
            // manager so expiry can act on the placement later.
            future.addListener(SettableFuture.Listener<PlacementRequestResult> { auditResult, e ->
                if (auditResult != null) {
                    val placementAdContext = auditResult as PlacementAdContext
                    if (placementAdContext.isFill) {
                        val handler = expirationManager.getResultHandler(placementAdContext.expirableResult)
                        if (handler != null) {
                            handler.cacheId(
                                PlacementExpiryTask(
                                    placementsHandler,
                                    placementAdContext.placement.id,
                                    placementAdContext.placement.adType,
                                    this@MediationManager,
                                    analyticsReporter,
                                    placementAdContext,
                                    handler,
                                    activityProvider,
                                    executorService,
                                    autoRequestController
                                )
                            )
                        }
                    }
                }
                // Runs for fills, no-fills and errors alike, so the next request for this key
                // starts a new fetch. It runs after expiry scheduling. For banners the key was
                // never stored, so this changes nothing.
                ongoingFetches.remove(key)
                Logger.info("Placement request is finished")
                if (auditResult != null) {
                    val winner = (auditResult as PlacementAdContext).networkResult
                    if (winner != null) {
                        Logger.info("Placement request result winner - $winner")
                    } else {
                        Logger.info("Placement request result - NO FILL")
                    }
                }
                e?.let { Logger.info("Placement request error - ${e.message}") }
            }, executorService)

            future
        }
    }

    /**
     * Sends one ExpirationListener event per invalidated placement id. An empty set sends nothing.
     */
    fun onFillsInvalidated(invalidatedFills: MutableSet<Int>, adType: Constants.AdType) {
        invalidatedFills.forEach {
            adLifecycleEventStream.eventBus.sendEvent(ExpirationListener(adType, it))
        }
    }

    /**
     * Only ids with auto-request enabled are requested again, each as an auto request with no
     * started callback, so a running fetch for an id is shared rather than duplicated.
     */
    fun requestInvalidatedFills(invalidatedFills: Set<Int>, adType: Constants.AdType) {
        invalidatedFills.filter {
                id -> autoRequestController.isAutoRequestEnabled(id)
        }.forEach {
            val request = MediationRequest(adType, it)
            request.setAutoRequest()
            requestPlacement(request, null)
        }
    }

    /**
     * Builds a new MediationRequest from the given one, marks it as an auto request, and passes no
     * started callback.
     */
    fun requestAutomatically(mediationRequest: MediationRequest) {
        requestPlacement(MediationRequest(mediationRequest).apply { setAutoRequest() }, null)
    }

    /**
     * When configuration has finished, the function runs inline on the caller's thread. Otherwise
     * it runs later on the executor, so callers must not assume which thread it uses.
     */
    fun runAfterConfigurationFinished(function: () -> Unit) {
        if (adapterPool.configurationFinished.isDone) {
            function()
            return
        }
        Logger.debug("The SDK hasn't finished starting.\n                         The request will proceed once it's done.")
        adapterPool.configurationFinished.addListener(Runnable { function() }, executorService)
    }

    /**
     * Wraps the caller's callback so the started id is forwarded first. A MediationRequestCachedAd
     * event is then sent unless the request replaces a fallback fill. The lambda's return value is
     * null.
     */
    fun startPlacement(placementsHandler: PlacementsHandler, placementId: Int, adType: Constants.AdType, request: MediationRequest, requestStartedCallback: OnRequestStartedCallback?): SettableFuture<PlacementRequestResult> {
        val callback = OnRequestStartedCallback { id ->
            requestStartedCallback?.accept(id)
            if (!request.isFallbackFillReplacer) {
                adLifecycleEventStream.eventBus.sendEvent(MediationRequestCachedAd(request))
            }
            null
        }

        return placementsHandler.startPlacementRequest(placementId, adType, request, userSessionTracker, adapterPool, callback)
    }

    /**
     * Notifies the MediationManager that a fill has been lost.
     *
     * @param adType   the ad type of the placement (interstitial, rewarded, banner)
     * @param reason   the reason that the fill was lost
     */
    fun notifyLoss(adType: Constants.AdType, placementId: Int, reason: LossNotificationReason) {
        // Dispatch depends on the ad type. Banners look up the live banner by placement id, while
        // interstitial and rewarded placements use the cached audit result. Any other type is
        // ignored.
        when (adType) {
            Constants.AdType.BANNER -> {
                // The cast requires bannerController to be a BannerController, otherwise it throws
                // ClassCastException. An unknown placement id leaves banner null and sends
                // nothing.
                val banner = (bannerController as BannerController).bannersByPlacementId[placementId]
                if (banner != null) {
                    val auditResult = banner.placementShow?.auditResult
                    if (auditResult != null) {
                        analyticsReporter.reportLostFill(auditResult, reason)
                    } else {
                        Logger.info("placementRequestResult was null - unable to dispatch loss notification")
                    }
                }
            }
            Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED -> {
                // A loss is reported only for a cached result that is a fill. No cached result, or
                // a no-fill, sends nothing.
                placementsHandler.getAuditResultImmediately(adType, placementId)?.let { auditResult ->
                    if ((auditResult as PlacementAdContext).isFill)
                        analyticsReporter.reportLostFill(auditResult, reason)
                }
            }
            else -> {/* Nothing to do here */}

        }
    }
    /**
     * Holds TAG, the prefix of the isAvailable debug log.
     */
    companion object {
        private const val TAG = "MediationManager"
    }
}
