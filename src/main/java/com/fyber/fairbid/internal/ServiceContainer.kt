/*
 * Builds the SDK's object graph on demand. Most properties of ServiceContainer are Kotlin lazy
 * delegates, and each one's factory in the companion object reads its own dependencies back from
 * the same container. Asking for one service therefore creates, once, everything it needs, and the
 * result is cached. Creation order follows access order, not declaration order. A few constructors
 * get a lazy wrapper instead of a resolved value, which breaks dependency cycles. buildFairBidCore
 * and createOfferWallSession also fill in fields on the shared crash handler as a side effect, and
 * the offer wall factories read options that other code must set first.
 */
package com.fyber.fairbid.internal

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fyber.fairbid.ActiveUserReporter
import com.fyber.fairbid.ActivityExecutorPair
import com.fyber.fairbid.ActivityHolder
import com.fyber.fairbid.ActivityUtils
import com.fyber.fairbid.AdNetworkType
import com.fyber.fairbid.AdRequestFactory
import com.fyber.fairbid.AdShower
import com.fyber.fairbid.AdapterStatusProvider
import com.fyber.fairbid.AdapterStatusStore
import com.fyber.fairbid.AnrPreferences
import com.fyber.fairbid.AppVersionInfo
import com.fyber.fairbid.ApplicationContextProvider
import com.fyber.fairbid.AuctionController
import com.fyber.fairbid.AutoRequestController
import com.fyber.fairbid.BannerController
import com.fyber.fairbid.BlockingEventSender
import com.fyber.fairbid.CacheKeyRegistry
import com.fyber.fairbid.ContextProvider
import com.fyber.fairbid.CrashEventFactory
import com.fyber.fairbid.CrashHandler
import com.fyber.fairbid.CrashLogger
import com.fyber.fairbid.CrashReporter
import com.fyber.fairbid.DefaultBannerController
import com.fyber.fairbid.DefaultEventDependencies
import com.fyber.fairbid.DefaultUser
import com.fyber.fairbid.DisplayManager
import com.fyber.fairbid.EndpointRequestScheduler
import com.fyber.fairbid.EventDependencies
import com.fyber.fairbid.EventFactory
import com.fyber.fairbid.EventLogger
import com.fyber.fairbid.EventSender
import com.fyber.fairbid.EventSenderConfig
import com.fyber.fairbid.EventSenders
import com.fyber.fairbid.EventsExecutor
import com.fyber.fairbid.ExpirationTracker
import com.fyber.fairbid.FairBidConfig
import com.fyber.fairbid.FairBidDeviceInfo
import com.fyber.fairbid.FairBidThreadFactory
import com.fyber.fairbid.HandlerExecutorService
import com.fyber.fairbid.IdProvider
import com.fyber.fairbid.IdUtils
import com.fyber.fairbid.ListenerHolder
import com.fyber.fairbid.MediationEventHub
import com.fyber.fairbid.MediationEventReporter
import com.fyber.fairbid.OdtRequestSender
import com.fyber.fairbid.OfferWallDeviceInfo
import com.fyber.fairbid.OfferWallFetchTask
import com.fyber.fairbid.OfferWallParamsProvider
import com.fyber.fairbid.OfferWallSession
import com.fyber.fairbid.OfferWallStartEventHandler
import com.fyber.fairbid.OfferWallStartFailFunction
import com.fyber.fairbid.PlacementFetchManager
import com.fyber.fairbid.PlacementLookupFunction
import com.fyber.fairbid.PrivacyConfig
import com.fyber.fairbid.PrivacyConsentMapper
import com.fyber.fairbid.ProcessInfoHelper
import com.fyber.fairbid.ProgrammaticNetworkInfoRetriever
import com.fyber.fairbid.QueuingEventSender
import com.fyber.fairbid.RejectionPolicy
import com.fyber.fairbid.ReportSdkStartedFailFunction
import com.fyber.fairbid.SafeScheduledExecutor
import com.fyber.fairbid.SdkInitializer
import com.fyber.fairbid.SdkStartReporter
import com.fyber.fairbid.SessionPrefs
import com.fyber.fairbid.SessionPrefsHolder
import com.fyber.fairbid.StartEventResponseHandler
import com.fyber.fairbid.StartEventTimestampHandler
import com.fyber.fairbid.TestSuiteLauncher
import com.fyber.fairbid.TimestampedCache
import com.fyber.fairbid.UnavailabilityFallbackHandler
import com.fyber.fairbid.UserEventReporter
import com.fyber.fairbid.ads.OfferWallStartOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.http.requests.UrlParametersProvider
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.DeviceUtils
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.LocationProvider
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediateEndpointRequester
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.session.UserSessionManager
import com.fyber.fairbid.sdk.session.UserSessionStorage
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/** Lazily creates and wires together the SDK's shared components. */
class ServiceContainer {

    /**
     * Has no dependencies. contextReference wraps it, and the two EventFactory instances and the
     * crash event factory all receive it directly.
     */
    val applicationScope: ActivityHolder by lazy { createApplicationScope() }

    /**
     * Resolving this first creates applicationScope. Most factories below read its context
     * property while they construct, so the first access to almost any service passes through
     * here.
     */
    val contextReference: ContextReference by lazy { createContextReference(this) }

    val listenerHolder: ListenerHolder by lazy { createListenerHolder() }

    /**
     * Built from sdkVersionInfo and utils. privacyConfig wraps this same instance, so privacy
     * settings and SDK state share one object.
     */
    val fairBidState: FairBidState by lazy { createFairBidState(this) }

    /**
     * Passed whole to the id, offer wall, URL parameter, adapter pool and start reporting
     * builders. autoRequestController receives only its state property, read once when that
     * controller is created.
     */
    val privacyConfig: PrivacyConfig by lazy { createPrivacyConfig(this) }

    /**
     * Built from the application context plus contextReference passed twice, so resolving it also
     * resolves privacyConfig and fairBidState.
     */
    val idUtils: IdUtils by lazy { createIdUtils(this) }

    /**
     * The factory reads offerWallStartOptionsRef at first access. The options captured then stay
     * with this instance.
     */
    val offerWallLauncher: OfferWallFetchTask by lazy { createOfferWallLauncher(this) }

    val sdkVersionInfo: FairBidConfig by lazy { createSdkVersionInfo() }

    val screenUtils: ScreenUtils by lazy { createScreenUtils(this) }

    val deviceUtils: DeviceUtils by lazy { createDeviceUtils(this) }

    val utils: Utils by lazy { createUtils() }

    /**
     * MediationManager takes twenty-one dependencies, including sdkInitializer,
     * placementFetchManager and processInfo. Its first access therefore instantiates a large part
     * of the graph, crash handler included.
     */
    val mediationManager: MediationManager by lazy { createMediationManager(this) }

    /**
     * One scheduled pool shared by most services. Its factory needs rejectionPolicy, which
     * receives the container itself rather than specific services.
     */
    val executorService: ScheduledThreadPoolExecutor by lazy { createExecutorService(this) }

    /**
     * Runs work through mainHandler. It shares the same rejectionPolicy instance with
     * executorService.
     */
    val handlerExecutorService: HandlerExecutorService by lazy { createHandlerExecutorService(this) }

    val activityExecutor: ActivityExecutorPair by lazy { createActivityExecutor(this) }

    /**
     * A single ClockHelper is handed to nearly every time-dependent service, caches and session
     * objects, so they all read time from one instance.
     */
    val clockHelper: Utils.ClockHelper by lazy { createClockHelper() }

    val fetchResultFactory: FetchResult.Factory by lazy { createFetchResultFactory(this) }

    /**
     * Needs mediationEventReporter. adapterPool in turn needs this handler, which is part of the
     * chain that forces adapterStatusProvider to reach adapterPool only lazily.
     */
    val fairBidListenerHandler: FairBidListenerHandler by lazy {
        createFairBidListenerHandler(this)
    }

    val adShower: AdShower by lazy { createAdShower(this) }

    /**
     * The TrackingIdUtils instance is exposed as eventTracker. It is built from the context and
     * clockHelper, and it feeds event ids, device info, URL parameters and crash events.
     */
    val eventTracker: TrackingIdUtils by lazy { createEventTracker(this) }

    /**
     * Holds adapterPool as a deferred reference; see createAdapterStatusProvider for the cycle
     * this avoids.
     */
    val adapterStatusProvider: AdapterStatusProvider by lazy { createAdapterStatusProvider(this) }

    /**
     * Produced by buildFairBidCore. Resolving this property is also what first gives the crash
     * handler its session prefs, FairBid device info and privacy config.
     */
    val mediationEventReporter: MediationEventReporter by lazy { createMediationEventReporter(this) }

    val odtRequestSender: OdtRequestSender by lazy { createOdtRequestSender(this) }

    /**
     * Declared as CrashReporter but always created as CrashHandler, which is why buildFairBidCore
     * and createOfferWallSession can cast it to set fields.
     */
    val crashReporter: CrashReporter by lazy { createCrashReporter(this) }

    /**
     * Its factory reads placementsHandler, whose factory reads mediationEventReporter. The
     * reporter therefore receives this controller through a lazy wrapper.
     */
    val autoRequestController: AutoRequestController by lazy { createAutoRequestController(this) }

    val eventDependencies: EventDependencies by lazy { createEventDependencies(this) }

    val urlParametersProvider: UrlParametersProvider by lazy {
        createUrlParametersProvider(this)
    }

    val offerWallParamsProvider: OfferWallParamsProvider by lazy { createOfferWallParamsProvider(this) }

    val appVersionInfo: AppVersionInfo by lazy { createAppVersionInfo(this) }

    /**
     * Resolving it creates appVersionInfo first, because SessionPrefs is keyed on the app version
     * object.
     */
    val sessionPrefsHolder: SessionPrefsHolder by lazy { createSessionPrefsHolder(this) }

    val testSuiteLauncher: TestSuiteLauncher by lazy { createTestSuiteLauncher(this) }

    val timestampedCache: TimestampedCache by lazy { createTimestampedCache(this) }

    val userSessionManager: UserSessionManager by lazy { createUserSessionManager(this) }

    val userSessionTracker: UserSessionTracker by lazy { createUserSessionTracker(this) }

    /**
     * AdapterPool receives thirteen services, among them fairBidListenerHandler and adShower, so
     * its creation also creates mediationEventReporter.
     */
    val adapterPool: AdapterPool by lazy { createAdapterPool(this) }

    /**
     * Has no dependencies and is shared by the hub, placements, auction, banner, display and
     * initializer services, so they all read one configuration object.
     */
    val mediationConfig: MediationConfig by lazy { createMediationConfig() }

    /**
     * Returned only after being attached to onScreenAdTracker and executorService.
     */
    val mediationEventHub: MediationEventHub by lazy { createMediationEventHub(this) }

    val bannerController: BannerController by lazy { createBannerController(this) }

    val applicationContextProvider: ApplicationContextProvider by lazy {
        createApplicationContextProvider(this)
    }

    val placementsHandler: PlacementsHandler by lazy { createPlacementsHandler(this) }

    val expirationTracker: ExpirationTracker by lazy { createExpirationTracker(this) }

    val adapterStatusRepository: AdapterStatusRepository by lazy {
        createAdapterStatusRepository()
    }

    /**
     * The factory builds a scheduler-to-requester chain that is private to this initializer and is
     * not reachable through the container.
     */
    val sdkInitializer: SdkInitializer by lazy { createSdkInitializer(this) }

    /**
     * Depends on mediationManager and sdkInitializer, so first access creates both, along with
     * everything they need.
     */
    val displayManager: DisplayManager by lazy { createDisplayManager(this) }

    /**
     * Plain AtomicReferences, created eagerly with the container and null until some caller sets
     * them. Nothing in this class writes them.
     */
    val activityProperties: AtomicReference<Any> = AtomicReference<Any>()

    val adOptionsStorage: AtomicReference<Any> = AtomicReference<Any>()

    val eventIdProvider: EventIdProvider by lazy { createEventIdProvider(this) }

    /**
     * Must hold a value before offerWallLauncher or offerWallSession is first read. Both factories
     * assign get() to a non-null OfferWallStartOptions, so a null here throws
     * NullPointerException. Values set later are not seen by instances already created.
     */
    val offerWallStartOptionsRef: AtomicReference<OfferWallStartOptions> =
        AtomicReference<OfferWallStartOptions>()

    /**
     * Its factory wires the offer wall start reporting chain and writes offer wall fields into the
     * crash handler.
     */
    val offerWallSession: OfferWallSession by lazy { createOfferWallSession(this) }

    val onScreenAdTracker: OnScreenAdTracker by lazy { createOnScreenAdTracker(this) }

    val programmaticNetworkInfoRetriever: ProgrammaticNetworkInfoRetriever by lazy {
        createProgrammaticNetworkInfoRetriever(this)
    }

    /**
     * Bound to the main looper, so work posted through it, including via handlerExecutorService
     * and fairBidListenerHandler, runs on the main thread.
     */
    val mainHandler: Handler by lazy { createMainHandler() }

    val adRequestFactory: AdRequestFactory by lazy { createAdRequestFactory(this) }

    /**
     * DefaultUser needs userEventReporter, which sends through the FairBid event factory and
     * sender chain.
     */
    val user: IUser by lazy { createUser(this) }

    val fetchCacheKeyProvider: FetchCacheKeyPlacementIdProvider by lazy {
        createFetchCacheKeyProvider(this)
    }

    val cacheKeyRegistry: CacheKeyRegistry by lazy { createCacheKeyRegistry(this) }

    val rejectionPolicy: RejectionPolicy by lazy { createRejectionPolicy(this) }

    val userEventReporter: UserEventReporter by lazy { createUserEventReporter(this) }

    val auctionController: AuctionController by lazy { createAuctionController(this) }

    val placementFetchManager: PlacementFetchManager by lazy {
        createPlacementFetchManager(this)
    }

    val processInfo: ProcessInfoHelper by lazy { createProcessInfo(this) }

    val fairBidEventFactory: EventFactory by lazy { createFairBidEventFactory(this) }

    /**
     * First layer of the FairBid event chain: a BlockingEventSender over executorService that logs
     * through EventLogger. The queuing sender wraps it, and the plain EventSender wraps that.
     */
    val fairBidBlockingEventSender: BlockingEventSender by lazy {
        createFairBidBlockingEventSender(this)
    }

    val fairBidQueuingEventSender: QueuingEventSender by lazy {
        createFairBidQueuingEventSender(this)
    }

    /**
     * Top of the FairBid chain. Its factory passes true where the offer wall sender passes false.
     */
    val fairBidEventSender: EventSender by lazy { createFairBidEventSender(this) }

    val offerWallEventFactory: EventFactory by lazy { createOfferWallEventFactory(this) }

    /**
     * The offer wall chain mirrors the FairBid one with separate instances, sharing only
     * executorService and activityExecutor.
     */
    val offerWallBlockingEventSender: BlockingEventSender by lazy {
        createOfferWallBlockingEventSender(this)
    }

    val offerWallQueuingEventSender: QueuingEventSender by lazy {
        createOfferWallQueuingEventSender(this)
    }

    val offerWallEventSender: EventSender by lazy { createOfferWallEventSender(this) }

    /**
     * Bundles both factories and both senders. adRequestFactory takes it, so creating
     * adRequestFactory, and with it the crash handler, builds both event chains.
     */
    val eventSenders: EventSenders by lazy { createEventSenders(this) }

    val activeUserReporter: ActiveUserReporter by lazy { createActiveUserReporter(this) }

    /**
     * Both getters return the same ContextReference object, so activity and context lookups go
     * through one holder.
     */
    val activityProvider: ActivityProvider get() = contextReference

    val contextProvider: ContextProvider get() = contextReference

    // Builds the FairBid event reporter and hands its start components to the crash reporter.
    fun buildFairBidCore(context: Context): MediationEventReporter {
        // FairBid device information for start reporting. The same instance is later given to the
        // crash handler.
        val fairBidDeviceInfo = FairBidDeviceInfo(
            context, idUtils, user, screenUtils,
            eventTracker, utils, privacyConfig
        )

        // Created before its failure callback exists. startFailedCallback is assigned at the end,
        // once the reporter it reports through has been built.
        val startEventResponseHandler: StartEventResponseHandler = StartEventTimestampHandler(
            eventDependencies,
            fairBidQueuingEventSender,
            sessionPrefsHolder
        )

        // Wraps adapterStatusProvider. Resolving it here may create that provider, but the
        // provider's adapterPool reference stays deferred.
        val privacyConsentMapper = PrivacyConsentMapper(adapterStatusProvider)

        // Sends FairBid start events through the blocking sender and hands responses to
        // startEventResponseHandler. It is built before the reporter because the reporter takes it
        // as an argument.
        val sdkStartReporter = SdkStartReporter(
            AdNetworkType.FAIRBID,
            fairBidEventFactory,
            executorService,
            fairBidBlockingEventSender,
            startEventResponseHandler,
            fairBidDeviceInfo,
            activityExecutor,
            eventDependencies,
            privacyConfig
        )

        // autoRequestController is wrapped in lazy because its factory reads placementsHandler,
        // whose factory reads mediationEventReporter, which is still being built here. Reading it
        // directly would re-enter the unfinished lazy initializer and recurse.
        val mediationEventReporter = MediationEventReporter(
            fairBidEventFactory,
            privacyConsentMapper,
            executorService,
            clockHelper,
            screenUtils,
            user,
            fairBidEventSender,
            eventTracker,
            timestampedCache,
            lazy { autoRequestController },
            sdkStartReporter,
            odtRequestSender
        )

        // The fail function needs the finished reporter, while the handler had to exist before
        // sdkStartReporter. Assigning the callback after construction closes that loop.
        val sdkStartFailFunction = ReportSdkStartedFailFunction(mediationEventReporter)
        startEventResponseHandler.startFailedCallback = sdkStartFailFunction

        (crashReporter as CrashHandler).sessionPrefsHolder = sessionPrefsHolder
        (crashReporter as CrashHandler).fairBidDeviceInfo = fairBidDeviceInfo
        (crashReporter as CrashHandler).privacyConfig = privacyConfig

        // Returned to createMediationEventReporter, which caches it. Calling buildFairBidCore
        // directly builds a second, uncached set of objects and overwrites the crash handler's
        // fields.
        return mediationEventReporter
    }

    companion object {
        /**
         * Created on first access using Kotlin's default synchronized lazy, so concurrent first
         * callers receive the same container.
         */
        val instance: ServiceContainer by lazy { ServiceContainer() }

        private fun createApplicationScope(): ActivityHolder = ActivityHolder()

        private fun createContextReference(sc: ServiceContainer): ContextReference =
            ContextReference(sc.applicationScope)

        private fun createListenerHolder(): ListenerHolder = ListenerHolder()

        private fun createFairBidState(sc: ServiceContainer): FairBidState =
            FairBidState(sc.sdkVersionInfo, sc.utils)

        private fun createPrivacyConfig(sc: ServiceContainer): PrivacyConfig =
            PrivacyConfig(sc.fairBidState)

        private fun createIdUtils(sc: ServiceContainer): IdUtils {
            // IdProvider gets the application context, while IdUtils itself gets contextReference
            // in two roles plus privacyConfig.
            val applicationContext = sc.contextProvider.applicationContext
            val idProvider = IdProvider(applicationContext)
            return IdUtils(sc.contextReference, sc.contextReference, sc.privacyConfig, idProvider)
        }

        private fun createOfferWallLauncher(sc: ServiceContainer): OfferWallFetchTask {
            val contextReference = sc.contextReference
            // Throws if the options reference is still null; see offerWallStartOptionsRef.
            val options: OfferWallStartOptions = sc.offerWallStartOptionsRef.get()
            return OfferWallFetchTask(contextReference, contextReference, options, sc.privacyConfig)
        }

        private fun createSdkVersionInfo(): FairBidConfig =
            FairBidConfig(Constants.MINIMUM_SUPPORTED_SDK_VERSION)

        private fun createScreenUtils(sc: ServiceContainer): ScreenUtils =
            ScreenUtils(sc.contextReference.context)

        private fun createDeviceUtils(sc: ServiceContainer): DeviceUtils =
            DeviceUtils(sc.contextReference.context)

        private fun createUtils(): Utils = Utils()

        /**
         * Each argument is resolved in order through the container, so the left-to-right order
         * here decides which services are created first.
         */
        private fun createMediationManager(sc: ServiceContainer): MediationManager =
            MediationManager(
                sc.executorService, sc.contextReference, sc.mediationEventHub,
                sc.clockHelper, sc.mediationEventReporter, sc.autoRequestController, sc.adapterPool,
                sc.mediationConfig, sc.userSessionTracker, sc.placementsHandler,
                sc.expirationTracker, sc.sdkInitializer, sc.placementFetchManager,
                sc.bannerController, sc.onScreenAdTracker, sc.processInfo,
                sc.adRequestFactory, sc.user, sc.activeUserReporter,
                sc.fetchCacheKeyProvider, sc.cacheKeyRegistry
            )

        private fun createSdkInitializer(sc: ServiceContainer): SdkInitializer {
            // The scheduler combines main-thread and pool executors. The requester receives it,
            // and SdkInitializer receives the requester, so this chain exists only inside the
            // initializer.
            val endpointRequestScheduler = EndpointRequestScheduler(
                sc.handlerExecutorService, sc.executorService,
                sc.contextReference, sc.testSuiteLauncher
            )
            val requester = MediateEndpointRequester(
                sc.contextReference.context, sc.executorService,
                endpointRequestScheduler, sc.clockHelper, sc.urlParametersProvider,
                sc.testSuiteLauncher, sc.user
            )
            return SdkInitializer(
                requester, sc.mediationConfig, sc.placementsHandler,
                sc.fairBidState, sc.idUtils, sc.user,
                sc.mediationEventHub, sc.mediationEventReporter, sc.fairBidListenerHandler,
                sc.adapterPool, sc.userSessionTracker, sc.adapterStatusProvider,
                sc.executorService, sc.activeUserReporter,
                sc.contextReference.context
            )
        }

        private fun createHandlerExecutorService(sc: ServiceContainer): HandlerExecutorService =
            HandlerExecutorService(sc.mainHandler, sc.rejectionPolicy)

        private fun createActivityExecutor(sc: ServiceContainer): ActivityExecutorPair =
            ActivityExecutorPair(sc.contextReference, sc.executorService)

        private fun createClockHelper(): Utils.ClockHelper = Utils.ClockHelper()

        private fun createFetchResultFactory(sc: ServiceContainer): FetchResult.Factory =
            FetchResult.Factory(sc.clockHelper)

        /**
         * Uses mainHandler, so listener work it schedules runs on the main thread.
         */
        private fun createFairBidListenerHandler(sc: ServiceContainer): FairBidListenerHandler =
            FairBidListenerHandler(sc.mainHandler, sc.mediationEventReporter)

        private fun createAdShower(sc: ServiceContainer): AdShower =
            AdShower(sc.mediationEventReporter)

        private fun createEventTracker(sc: ServiceContainer): TrackingIdUtils =
            TrackingIdUtils(sc.contextReference.context, sc.clockHelper)

        private fun createAdapterStatusProvider(sc: ServiceContainer): AdapterStatusProvider {
            val adapterStatusStore = AdapterStatusStore(sc.contextReference.context)
            // adapterPool is deferred because adapterPool needs fairBidListenerHandler, which
            // needs mediationEventReporter, whose builder creates PrivacyConsentMapper from this
            // provider. A direct read here would recurse into this unfinished initializer.
            return AdapterStatusProvider(adapterStatusStore, lazy { sc.adapterPool })
        }

        private fun createMediationEventReporter(sc: ServiceContainer): MediationEventReporter =
            sc.buildFairBidCore(sc.contextReference.context)

        private fun createOdtRequestSender(sc: ServiceContainer): OdtRequestSender =
            OdtRequestSender(sc.contextReference.context, sc.executorService)

        private fun createCrashReporter(sc: ServiceContainer): CrashHandler {
            sc.contextReference.context
            // Crash events are built with the same event dependencies, clock, tracker, id
            // provider, session manager and application scope as the normal event factories.
            val crashEventFactory = CrashEventFactory(
                sc.contextReference.context, sc.eventDependencies, sc.clockHelper,
                sc.eventTracker, sc.eventIdProvider, sc.userSessionManager, sc.applicationScope
            )
            // The crash handler has its own blocking sender that logs through CrashLogger rather
            // than EventLogger, while running on the shared executorService.
            val blockingEventSender = BlockingEventSender(EventsExecutor(sc.executorService), CrashLogger)
            return CrashHandler(
                crashEventFactory, blockingEventSender, sc.eventDependencies,
                sc.odtRequestSender, sc.adRequestFactory
            )
        }

        private fun createMediationEventHub(sc: ServiceContainer): MediationEventHub {
            val mediationEventHub = MediationEventHub(sc.mediationConfig, sc.placementsHandler)
            // Attached before being returned, so every cached consumer of mediationEventHub gets a
            // hub already linked to onScreenAdTracker.
            mediationEventHub.attach(sc.onScreenAdTracker, sc.executorService)
            return mediationEventHub
        }

        private fun createAutoRequestController(sc: ServiceContainer): AutoRequestController =
            AutoRequestController(
                sc.privacyConfig.state, sc.executorService,
                PlacementLookupFunction(sc.placementsHandler), sc.mediationConfig
            )

        private fun createEventDependencies(sc: ServiceContainer): DefaultEventDependencies =
            DefaultEventDependencies(sc.eventTracker, sc.eventIdProvider)

        private fun createUrlParametersProvider(sc: ServiceContainer): UrlParametersProvider =
            UrlParametersProvider(
                sc.privacyConfig, sc.utils, sc.eventDependencies, sc.screenUtils,
                sc.idUtils, sc.adapterStatusProvider, sc.eventTracker
            )

        private fun createOfferWallParamsProvider(sc: ServiceContainer): OfferWallParamsProvider =
            OfferWallParamsProvider(sc.screenUtils, sc.mediationEventReporter)

        private fun createAppVersionInfo(sc: ServiceContainer): AppVersionInfo =
            AppVersionInfo(
                if (sc.contextProvider.applicationContext != null) {
                    ActivityUtils.getAppVersion(sc.contextReference.context)
                } else {
                    "0"
                }
            )

        private fun createSessionPrefsHolder(sc: ServiceContainer): SessionPrefsHolder {
            // Session preferences depend on the app version object, and the holder adds
            // clockHelper for time stamping.
            val sessionPrefs = SessionPrefs(sc.contextReference.context, sc.appVersionInfo)
            return SessionPrefsHolder(sessionPrefs, sc.clockHelper)
        }

        private fun createTestSuiteLauncher(sc: ServiceContainer): TestSuiteLauncher =
            TestSuiteLauncher(sc.appVersionInfo)

        private fun createTimestampedCache(sc: ServiceContainer): TimestampedCache =
            TimestampedCache(sc.clockHelper)

        private fun createUserSessionManager(sc: ServiceContainer): UserSessionManager {
            // Storage is backed by shared preferences obtained from the current context.
            val storage = UserSessionStorage(UserSessionStorage.sharedPrefs(sc.contextReference.context))
            return UserSessionManager(storage, sc.clockHelper)
        }

        private fun createUserSessionTracker(sc: ServiceContainer): UserSessionTracker =
            UserSessionTracker(
                sc.executorService, sc.clockHelper,
                sc.userSessionManager, sc.userSessionManager.storage
            )

        private fun createAdapterPool(sc: ServiceContainer): AdapterPool =
            AdapterPool(
                sc.contextReference, sc.executorService, sc.handlerExecutorService,
                LocationProvider(), sc.clockHelper, sc.fetchResultFactory,
                sc.screenUtils, sc.fairBidListenerHandler,
                sc.adShower, sc.utils, sc.deviceUtils,
                sc.mediationConfig, sc.privacyConfig
            )

        private fun createMediationConfig(): MediationConfig = MediationConfig()

        private fun createBannerController(sc: ServiceContainer): DefaultBannerController =
            DefaultBannerController(
                sc.mediationEventHub, sc.mediationEventReporter, sc.executorService,
                sc.handlerExecutorService, sc.screenUtils, sc.contextReference
            )

        private fun createApplicationContextProvider(sc: ServiceContainer): ApplicationContextProvider =
            ApplicationContextProvider(sc.contextProvider.applicationContext)

        private fun createPlacementsHandler(sc: ServiceContainer): PlacementsHandler =
            PlacementsHandler(
                sc.mediationConfig, sc.applicationContextProvider,
                sc.executorService, sc.mediationEventReporter,
                sc.clockHelper, sc.timestampedCache, sc.idUtils, sc.eventTracker,
                sc.adapterStatusProvider, sc.screenUtils, sc.fetchResultFactory,
                sc.auctionController, sc.programmaticNetworkInfoRetriever, sc.adRequestFactory,
                sc.eventDependencies, sc.user, sc.fetchCacheKeyProvider
            )

        private fun createExpirationTracker(sc: ServiceContainer): ExpirationTracker =
            ExpirationTracker(sc.executorService, sc.clockHelper)

        private fun createAdapterStatusRepository(): AdapterStatusRepository =
            AdapterStatusRepository()

        private fun createDisplayManager(sc: ServiceContainer): DisplayManager =
            DisplayManager(
                sc.executorService, sc.mediationEventHub, sc.clockHelper,
                sc.mediationEventReporter, sc.autoRequestController, sc.mediationConfig,
                sc.applicationContextProvider, sc.placementsHandler, sc.expirationTracker,
                sc.mediationManager, sc.sdkInitializer, sc.placementFetchManager,
                sc.onScreenAdTracker, sc.fetchCacheKeyProvider
            )

        private fun createEventIdProvider(sc: ServiceContainer): EventIdProvider =
            EventIdProvider(sc.eventTracker, sc.clockHelper)

        private fun createOfferWallSession(sc: ServiceContainer): OfferWallSession {
            // The context and options are read at creation and captured by OfferWallDeviceInfo.
            val context = sc.contextReference.context
            val options: OfferWallStartOptions = sc.offerWallStartOptionsRef.get()
            val offerWallDeviceInfo = OfferWallDeviceInfo(
                context, sc.offerWallLauncher, sc.screenUtils,
                sc.eventTracker, sc.utils, options
            )
            // Like the FairBid handler, it gets its failure callback only after the start reporter
            // exists.
            val startEventResponseHandler: StartEventResponseHandler = OfferWallStartEventHandler(
                sc.eventDependencies, sc.offerWallQueuingEventSender
            )
            val startOptions: OfferWallStartOptions = sc.offerWallStartOptionsRef.get()
            // The offer wall start reporter takes the start options as its last argument, where
            // the FairBid one takes privacyConfig.
            val sdkStartReporter = SdkStartReporter(
                AdNetworkType.OFFERWALL,
                sc.offerWallEventFactory,
                sc.executorService,
                sc.offerWallBlockingEventSender,
                startEventResponseHandler,
                offerWallDeviceInfo,
                sc.activityExecutor,
                sc.eventDependencies,
                startOptions
            )
            // Closes the callback loop, then copies the options and device info into the crash
            // handler so crash events can include offer wall data.
            startEventResponseHandler.startFailedCallback = OfferWallStartFailFunction(sdkStartReporter)
            (sc.crashReporter as CrashHandler).offerWallStartOptions = sc.offerWallStartOptionsRef.get()
            (sc.crashReporter as CrashHandler).offerWallDeviceInfo = offerWallDeviceInfo
            // Reuses the shared offer wall event factory and sender, plus processInfo, which in
            // turn creates the crash handler if needed.
            return OfferWallSession(
                sdkStartReporter, sc.offerWallEventFactory, sc.offerWallEventSender,
                sc.clockHelper, sc.processInfo
            )
        }

        private fun createOnScreenAdTracker(sc: ServiceContainer): OnScreenAdTracker =
            OnScreenAdTracker(sc.executorService)

        private fun createProgrammaticNetworkInfoRetriever(sc: ServiceContainer): ProgrammaticNetworkInfoRetriever =
            ProgrammaticNetworkInfoRetriever(
                sc.adapterPool, sc.executorService, sc.onScreenAdTracker,
                UnavailabilityFallbackHandler(sc.executorService, sc.clockHelper, sc.mediationEventReporter)
            )

        private fun createMainHandler(): Handler = Handler(Looper.getMainLooper())

        private fun createAdRequestFactory(sc: ServiceContainer): AdRequestFactory =
            AdRequestFactory(sc.contextReference, sc.clockHelper, sc.eventSenders)

        private fun createUser(sc: ServiceContainer): DefaultUser =
            DefaultUser(
                sc.contextReference, sc.idUtils, sc.adapterStatusProvider,
                sc.userEventReporter, sc.clockHelper
            )

        private fun createFetchCacheKeyProvider(sc: ServiceContainer): FetchCacheKeyPlacementIdProvider =
            FetchCacheKeyPlacementIdProvider(sc.adapterPool)

        private fun createCacheKeyRegistry(sc: ServiceContainer): CacheKeyRegistry =
            CacheKeyRegistry(sc.fetchCacheKeyProvider)

        private fun createRejectionPolicy(sc: ServiceContainer): RejectionPolicy =
            RejectionPolicy(sc)

        private fun createUserEventReporter(sc: ServiceContainer): UserEventReporter =
            UserEventReporter(sc.fairBidEventFactory, sc.fairBidEventSender)

        private fun createAuctionController(sc: ServiceContainer): AuctionController =
            AuctionController(
                sc.mediationConfig, sc.adapterPool, sc.executorService,
                sc.mediationEventReporter, sc.clockHelper, sc.idUtils, sc.eventTracker,
                sc.adapterStatusProvider, sc.screenUtils, sc.fetchResultFactory,
                sc.expirationTracker, sc.adRequestFactory, sc.eventDependencies, sc.user
            )

        private fun createPlacementFetchManager(sc: ServiceContainer): PlacementFetchManager =
            PlacementFetchManager(
                sc.placementsHandler, sc.adapterPool, sc.fetchResultFactory,
                sc.clockHelper, sc.auctionController, sc.mediationConfig,
                sc.executorService, sc.fetchCacheKeyProvider
            )

        private fun createProcessInfo(sc: ServiceContainer): ProcessInfoHelper {
            val anrPreferences = AnrPreferences(sc.contextReference)
            // "activity" is the platform's ACTIVITY_SERVICE name. The safe cast yields null
            // instead of throwing if the service is missing or of another type.
            val systemService = sc.contextReference.context.getSystemService("activity")
            val activityManager = systemService as? ActivityManager
            // pid and package name identify the current process for ProcessInfoHelper.
            val pid = android.os.Process.myPid()
            val context = sc.contextReference.context
            val packageName: String = context.packageName
            // Also needs crashReporter, so resolving processInfo creates the crash handler and its
            // adRequestFactory and event chains.
            return ProcessInfoHelper(
                anrPreferences, activityManager, pid, packageName,
                sc.crashReporter, sc.executorService
            )
        }

        private fun createFairBidEventFactory(sc: ServiceContainer): EventFactory =
            EventFactory(
                sc.contextReference.context, AdNetworkType.FAIRBID, sc.eventDependencies,
                sc.clockHelper, sc.eventTracker, sc.eventIdProvider,
                sc.userSessionManager, sc.applicationScope
            )

        private fun createFairBidBlockingEventSender(sc: ServiceContainer): BlockingEventSender =
            BlockingEventSender(EventsExecutor(sc.executorService), EventLogger)

        private fun createFairBidQueuingEventSender(sc: ServiceContainer): QueuingEventSender =
            QueuingEventSender(sc.fairBidBlockingEventSender, sc.executorService, sc.activityExecutor)

        /**
         * Wraps the queuing sender with true and a default EventSenderConfig.
         */
        private fun createFairBidEventSender(sc: ServiceContainer): EventSender =
            EventSender(sc.fairBidQueuingEventSender, true, EventSenderConfig())

        private fun createOfferWallEventFactory(sc: ServiceContainer): EventFactory =
            EventFactory(
                sc.contextReference.context, AdNetworkType.OFFERWALL, sc.eventDependencies,
                sc.clockHelper, sc.eventTracker, sc.eventIdProvider,
                sc.userSessionManager, sc.applicationScope
            )

        private fun createOfferWallBlockingEventSender(sc: ServiceContainer): BlockingEventSender =
            BlockingEventSender(EventsExecutor(sc.executorService), EventLogger)

        private fun createOfferWallQueuingEventSender(sc: ServiceContainer): QueuingEventSender =
            QueuingEventSender(sc.offerWallBlockingEventSender, sc.executorService, sc.activityExecutor)

        /**
         * Same layering as the FairBid sender, but constructed with false.
         */
        private fun createOfferWallEventSender(sc: ServiceContainer): EventSender =
            EventSender(sc.offerWallQueuingEventSender, false, EventSenderConfig())

        private fun createEventSenders(sc: ServiceContainer): EventSenders =
            EventSenders(
                sc.fairBidEventFactory, sc.fairBidEventSender,
                sc.offerWallEventFactory, sc.offerWallEventSender
            )

        private fun createExecutorService(sc: ServiceContainer): ScheduledThreadPoolExecutor =
            SafeScheduledExecutor(sc.rejectionPolicy).apply {
                // The keep-alive must be positive before allowCoreThreadTimeOut(true), which
                // throws IllegalArgumentException otherwise. With both set, even core threads exit
                // after 10 idle seconds, so an idle pool can drop to zero threads.
                setKeepAliveTime(10L, TimeUnit.SECONDS)
                allowCoreThreadTimeOut(true)
                // Threads created from here on come from FairBidThreadFactory. It is set before
                // the container hands the pool to any service.
                threadFactory = FairBidThreadFactory()
            }

        private fun createActiveUserReporter(sc: ServiceContainer): ActiveUserReporter =
            ActiveUserReporter(
                sc.contextReference.context, sc.mediationConfig, sc.clockHelper,
                sc.executorService, sc.idUtils, sc.user
            )
    }
}
