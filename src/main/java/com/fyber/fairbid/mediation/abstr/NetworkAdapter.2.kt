/*
 * Connects the mediation layer to one third-party ad network. init stores the configuration and
 * passes consent on to the network. start runs the network's onStart once on the UI executor, and
 * fetch keeps one FetchStateMachine per ad type, instance and placement. show plays a cached ad
 * and attaches screenshot reporting. Calls must come in the order init, start (from init when
 * shouldStartOnInit holds, or from the first fetch), fetch, then show. initState carries the
 * lifecycle across these calls, fetchStateMap carries per-request cache state into the no-fill
 * backoff, fill-cache expiry, isReady and show, and most follow-up work runs as listeners on
 * executorService.
 */
package com.fyber.fairbid.mediation.abstr

import android.app.Activity
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.annotation.VisibleForTesting
import com.fyber.fairbid.AdapterDisabledReason
import com.fyber.fairbid.AdapterStartParams
import com.fyber.fairbid.AutoRequestConfig
import com.fyber.fairbid.BaseCachedAd
import com.fyber.fairbid.ConfigurationRegistry
import com.fyber.fairbid.ConsentSource
import com.fyber.fairbid.EventStreamUtils
import com.fyber.fairbid.ExchangeFallback2
import com.fyber.fairbid.ExchangeFallbackState
import com.fyber.fairbid.Fallback
import com.fyber.fairbid.FetchCacheKey
import com.fyber.fairbid.FetchOptionsUtils
import com.fyber.fairbid.FetchRequest
import com.fyber.fairbid.FetchState
import com.fyber.fairbid.FetchStateMachine
import com.fyber.fairbid.FetchStateMap
import com.fyber.fairbid.FutureAdState
import com.fyber.fairbid.GdprConsent
import com.fyber.fairbid.GdprConsentMapper
import com.fyber.fairbid.OnScreenFetchConstraints
import com.fyber.fairbid.PlacementAdContext
import com.fyber.fairbid.PlacementShow
import com.fyber.fairbid.ScreenshotEvent
import com.fyber.fairbid.ScreenshotReporter
import com.fyber.fairbid.StartFailureReason
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.DeviceUtils
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.LocationProvider
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.mediation.display.NetworkModel
import java.util.ArrayList
import java.util.EnumSet
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Abstract layer to provide an interface between the Fairbid SDK and third party networks.
 */
public abstract class NetworkAdapter(
    public val context: Context,
    public val activityProvider: ActivityProvider,
    public val clockHelper: Utils.ClockHelper,
    public val fetchResultFactory: FetchResult.Factory,
    public val adImageReporter: IAdImageReporter,
    public val screenUtils: ScreenUtils,
    public val executorService: ScheduledExecutorService,
    public val uiThreadExecutorService: ExecutorService,
    public val locationProvider: LocationProvider,
    public val genericUtils: Utils,
    public val deviceUtils: DeviceUtils,
    private val fairBidListenerHandler: FairBidListenerHandler,
    public val placementsHandler: IPlacementsHandler,
    private val onScreenAdTracker: OnScreenAdTracker,
    public val user: IUser,
    public val placementIdProvider: FetchCacheKeyPlacementIdProvider
) {
    /**
     * Set from init's argument before earlyOnTheInit and onInit run, so subclasses can read it in
     * both hooks. Nothing here changes it afterwards.
     */
    @JvmField
    protected var isAdvertisingIdDisabled: Boolean = false

    /**
     * Assigned only by init; reading it earlier throws UninitializedPropertyAccessException. init
     * reads the persisted test-mode flag from its preferences, and setTestModePersistently writes
     * through it.
     */
    public lateinit var adapterStore: AdapterStartParams

    /**
     * Assigned only by init. No other member of this class reads it, so it is there for
     * subclasses.
     */
    public lateinit var idUtils: ConfigurationRegistry

    /**
     * Assigned by init. Every screenshot path and isAdTransparencyEnabledFor read it, and they
     * throw if they run before init has set it.
     */
    public lateinit var adTransparencyConfiguration: AdTransparencyConfiguration

    /**
     * These abstract members are the hooks each network supplies. getNetwork provides names and
     * the consent-string flag, the two version getters feed isIntegratedVersionBelowMinimum, and
     * isOnBoard gates marketingVersionSafely.
     */
    public abstract fun getNetwork(): Network
    public abstract fun getMarketingVersion(): String
    public abstract fun getMinimumSupportedVersion(): String
    public abstract fun isOnBoard(): Boolean
    /**
     * isFetchSupported reads this set; getAllProgrammaticAdTypeCapabilities returns it unless
     * overridden.
     */
    public abstract fun getAllAdTypeCapabilities(): EnumSet<AdType>
    public abstract fun getAreCredentialsAvailable(): Boolean
    public abstract fun getCredentialsInfo(): List<String>

    /**
     * attemptStart calls it on uiThreadExecutorService, and only after the first start call wins
     * the isReady compare-and-set, so it runs at most once. An exception thrown here becomes the
     * start outcome.
     */
    @UiThread
    public abstract fun onStart()

    /**
     * init calls it after consent and CCPA have been passed on. An exception here fails
     * initialization, marks start as failed and is rethrown to init's caller.
     */
    @Throws(AdapterException::class)
    public abstract fun onInit()

    /**
     * Called by muteAds only after the start future has completed, whether it succeeded or failed.
     */
    public abstract fun muteAdsOnStart(shouldMuteAds: Boolean)
    public abstract fun getPermissions(): List<String>
    /**
     * checkActivities uses this list for manifest checks, and attachAdDisplayListeners uses it to
     * follow full-screen ads.
     */
    public abstract fun getActivities(): List<String>

    /**
     * Receives the value GdprConsentMapper produced; the logs here show any value other than 0 or
     * 1 as unknown. init and onGdprChange call it.
     */
    public abstract fun setGdprConsent(value: Int)

    /**
     * The adapter configuration set during [init]
     */
    public var configuration: AdapterConfiguration? = null
    /**
     * Defaults to the full capability set, so an adapter needs to override it only when
     * programmatic demand covers fewer ad types.
     */
    public open fun getAllProgrammaticAdTypeCapabilities(): EnumSet<AdType> =
        getAllAdTypeCapabilities()

    /**
     * Provides the resource identifier pointing to a drawable that represents the adapter.
     */
    @DrawableRes
    public abstract fun getIconResource(): Int
    /**
     * Used in nearly every log line and as the fallback demand source in
     * demandSourceForInstanceName.
     */
    public open fun getMarketingName(): String = getNetwork().marketingName
    /**
     * Returns "?" when isOnBoard() is false, or when version checks are deferred and the start
     * future is not done yet; otherwise it asks the network. isIntegratedVersionBelowMinimum
     * compares this value, so a deferred check made before start completes would compare "?".
     */
    public val marketingVersionSafely: String
        get() = if (!isOnBoard() || (shouldWaitForInitCompletion() && !initState.verifiableResult.isDone)) {
            "?"
        } else getMarketingVersion()

    public open fun getCanonicalName(): String = getNetwork().canonicalName
    @StringRes
    public open fun getInstanceNameResource(): Int = R.string.fb_ts_network_instance_default

    /**
     * Allow adapters to tell if their integration requires constraining fetch requests
     * while other ads are currently showing.
     *
     * By default there is no constraint ([FetchConstraintsWhileOnScreen.NONE]).
     *
     * Subclasses may override this:
     * - adapters with mixed constraints may return ([FetchConstraintsWhileOnScreen.FULL_SCREEN_INSTANCE])
     * - adapters with full constraints may return ([FetchConstraintsWhileOnScreen.ALL])
     *
     * @return The [FetchConstraintsWhileOnScreen] constraint type
     */
    public open fun getFetchConstraintsWhileShowing(): FetchConstraintsWhileOnScreen =
        FetchConstraintsWhileOnScreen.NONE

    /**
     * Listener on the start future that reports only timeouts. The logged duration is
     * initState.lastUpdateTime, which init sets to the configured start timeout, so a 5000 ms
     * timeout logs "after: 5000 ms". Successes and other failures pass through silently.
     */
    private fun logStartTimeout(startSuccessful: Boolean?, throwable: Throwable?) {
        if (FutureUtils.isTimeoutException(throwable)) {
            val timeoutAfterMs = initState.lastUpdateTime
            Logger.warn("Adapter ${getMarketingName()} has not started yet after: $timeoutAfterMs ms")
            fairBidListenerHandler.onAdapterTakingTooLongToStart(this, timeoutAfterMs)
        }
    }

    public open fun getAdapterDisabledReason(): AdapterDisabledReason? = null
    /**
     * When true and the consent source is not the publisher, init skips setGdprConsent and logs
     * that the adapter reads consent from the shared preferences.
     */
    public open fun consumeTcStringFromPrefs(): Boolean = getNetwork().consumeIabTcString
    @UiThread
    public open fun getTestModeInfo(): Pair<String, Boolean>? = null
    /**
     * Hook that init runs after it has stored its fields and before the version check, consent and
     * onInit.
     */
    public open fun earlyOnTheInit() {}
    public open fun setTestMode(isTestMode: Boolean) {}
    /**
     * The default only logs. init calls it when a CCPA string is given, and onCcpaChange calls it
     * only once init has succeeded.
     */
    public open fun setCcpaString(ccpaString: String) {
        Logger.debug("Stored CCPA String = $ccpaString - For adapter = ${getCanonicalName()}")
    }

    public open fun clearCcpaString() {
        Logger.debug("Clearing CCPA String for adapter = ${getCanonicalName()}")
    }

    /**
     * init calls it for the two CCPA strings it recognises, and onCpraOptOut calls it after a
     * successful init.
     */
    public open fun cpraOptOut(optOut: Boolean) {
        Logger.debug("Setting CPRA OPT OUT value `$optOut` for adapter = ${getCanonicalName()}")
    }

    public open fun getHasTestMode(): Boolean = false

    /**
     * hook method to be called during the init call to tell if the adapter should start or not
     */
    public open fun shouldStartOnInit(): Boolean =
        getAllPlacementsForNameAndAliases().any(NetworkModel::requiresStartOnInit)

    /**
     * When true, the integrated version check is deferred until the adapter has started.
     */
    @Deprecated("This is just a transitory migration strategy and after adoption/migration of lazy" +
        " configuration to the targeted adapter networks, this will be removed.")
    /**
     * When true, init skips its up-front version check and installs validateIntegratedVersion as
     * the start future's verifier. marketingVersionSafely also returns "?" until start completes.
     */
    public open fun shouldWaitForInitCompletion(): Boolean = false

    /**
     * Whether the adapter's [onStart] completes asynchronously, in which case the adapter itself
     * completes [adapterStarted]. Otherwise the adapter is marked as started right after [onStart].
     */
    public open fun isAdapterStartAsync(): Boolean = false

    /**
     * Checks if the adapter supports the requested ad type and banner size
     */
    public fun isFetchSupported(fetchOptions: FetchOptions): Boolean {
        // Example: a BANNER request with bannerSize MREC on an adapter listing BANNER returns
        // isMRECSupported(), which is false by default. A BANNER request of another size returns
        // true, and any ad type outside getAllAdTypeCapabilities returns false.
        return if (fetchOptions.adType in getAllAdTypeCapabilities()) {
            // Only networks that support MREC are requested for MREC banners
            if (fetchOptions.adType == AdType.BANNER &&
                fetchOptions.internalBannerOptions?.bannerSize == BannerSize.MREC
            ) {
                return isMRECSupported()
            }
            true
        } else {
            false
        }
    }

    /**
     * `false` by default; adapters that support MREC banners override this.
     */
    @VisibleForTesting
    public open fun isMRECSupported(): Boolean = false

    /**
     * Completes with true after a successful start. It completes with false when start is called
     * before a successful init, and exceptionally when init or onStart throws. fetchWhenStarted,
     * muteAds, isAdapterStarted and hasAdapterFailedToStart all read it.
     */
    public val adapterStarted: SettableFuture<Boolean>
        get() = initState.verifiableResult

    /**
     * Makes fetch's lookup-or-create of a state machine and its decision to start that machine one
     * step, so two concurrent fetches for the same key cannot both start a network request.
     */
    private val lock = Any()
    /**
     * Lifecycle holder, used here as follows. isFetching becomes true once init succeeds. isReady
     * is claimed by the first start call or set when init fails. lastUpdateTime holds the start
     * timeout in milliseconds. verifiableResult is the start outcome, and result is the future
     * that start passes to FutureUtils.withTimeout.
     */
    private val initState = FutureAdState(executorService)
    /**
     * Attaches logStartTimeout to whichever future timeoutConstrainedAdapterStartedFuture returns.
     * start calls this before onStart is scheduled, while the outcome is still pending, so the
     * listener normally goes on state.result.
     */
    private fun addStartCompletionListener() {
        val future = timeoutConstrainedAdapterStartedFuture
        future.addListener(
            { startSuccessful: Boolean?, throwable: Throwable? ->
                logStartTimeout(
                    startSuccessful,
                    throwable
                )
            },
            executorService
        )
    }

    /**
     * Tries to start this adapter so we can start requesting ads.
     *
     * @return a future that will signal true or false once the adapter has been started.
     */
    public fun start(): SettableFuture<Boolean> {
        // Only the first call does any work. Later calls, and calls after a failed init (which
        // already set isReady), just return adapterStarted.
        val state = initState

        // True only for the caller that flips isReady from false to true.
        val alreadyStarted = state.isReady.compareAndSet(false, true)

        if (alreadyStarted) {
            // Passes state.result to FutureUtils.withTimeout, together with the start timeout in
            // milliseconds that init stored in lastUpdateTime.
            FutureUtils.withTimeout(
                state.result,
                state.executorService,
                state.lastUpdateTime,
                TimeUnit.MILLISECONDS
            )

            // isFetching is true only after init succeeded. Without it the start fails with false
            // at once and onStart is never called.
            if (state.isFetching.get()) {
                addStartCompletionListener()

                // onStart runs on uiThreadExecutorService, not on the caller's thread. The timeout
                // listener is attached before the start is scheduled.
                uiThreadExecutorService.execute { attemptStart() }
            } else {
                state.verifiableResult.set(false)
            }
        }

        return adapterStarted
    }

    /**
     * Runs on uiThreadExecutorService. An exception from onStart fails the start future and
     * returns. A synchronous adapter is marked started right after onStart returns. An async
     * adapter must complete adapterStarted itself, or the outcome stays pending.
     */
    private fun attemptStart() {
        try {
            onStart()
        } catch (e: Exception) {
            Logger.error(e.message)
            initState.verifiableResult.setException(e)
            return
        }
        if (!isAdapterStartAsync()) {
            initState.verifiableResult.set(true)
        }
    }

    /**
     * Per-adapter request cache keyed by FetchCacheKey (ad type, instance id, placement id).
     * stateMachines holds at most one machine per key, and noFillCounters counts consecutive no
     * fills per key.
     */
    private val fetchStateMap = FetchStateMap(fetchResultFactory, this, placementIdProvider)
    /**
     * Keyed by instance id followed by the ad type name; for example, instance "123" with BANNER
     * gives "123BANNER". notifyExchangeFallbackShown drains the lists.
     */
    private val instanceAvailabilityListeners: MutableMap<String, MutableList<Fallback>> =
        ConcurrentHashMap()

    /**
     * Reads the state under the machine's monitor. Any state past init counts, meaning the machine
     * has already been asked to fetch.
     */
    public open fun isRequestCached(fetchStateMachine: FetchStateMachine): Boolean {
        return synchronized(fetchStateMachine) {
            fetchStateMachine.state != FetchState.init
        }
    }

    /**
     * Request an add from the current network
     *
     * @param fetchOptions defines the request to be made to the network
     */
    public fun fetch(fetchOptions: FetchOptions): FetchRequest {
        // Taken once and used both as the request's start time and, for a new machine, as its
        // creation time. The no-fill paths later compare that time to recognise the machine.
        val startTimeMillis = clockHelper.currentTimeMillis

        // A failed start ends the request before the cache is touched, so no state machine is
        // created or replaced.
        if (hasAdapterFailedToStart()) {
            Logger.error("Adapter ${getMarketingName()} has failed to start and will not be requested for instance ID: ${fetchOptions.networkInstanceId}")
            val fetchRequest =
                FetchRequest(startTimeMillis)
            fetchRequest.fetchResultFuture.set(fetchResultFactory.adapterNotStarted)
            return fetchRequest
        }

        // The on-screen constraint check also runs before the cache, so a refused request leaves
        // any cached machine as it is.
        if (!isAllowedToRequest(fetchOptions)) {
            Logger.debug("NetworkAdapter - ${getMarketingName()} can't request ad because it's currently showing and this network does not support requesting while showing")
            val fetchRequest =
                FetchRequest(startTimeMillis)
            fetchRequest.fetchResultFuture.set(fetchResultFactory.getFailedFetchResult(
                FetchFailure.NOT_ALLOWED_WHILE_SHOWING))
            return fetchRequest
        }

        // Lookup and start happen under lock. A machine still in init has never fetched and is
        // started here, while a reused machine's pending or finished future is returned unchanged.
        synchronized(lock) {
            val fetchStateMachine = getStateMachine(fetchStateMap, fetchOptions, startTimeMillis)

            val isRequestCached = fetchStateMachine.currentState == FetchState.init
            // Evaluated before startFetch, so it is false for a new machine and true for a reused
            // one. Example: the first fetch for a key gets false and causes a network call; a
            // second fetch within the cache window gets true and shares the same fetchFuture.
            val isRequestCached1 = isRequestCached(fetchStateMachine)

            if (isRequestCached) {
                startFetch(fetchStateMachine, fetchOptions)
            }

            return FetchRequest(
                startTimeMillis,
                isRequestCached1,
                fetchStateMachine.fetchFuture
            )
        }
    }

    /**
     * Returns the cached state machine for this request when it can be reused, otherwise
     * creates and registers a new one.
     */
    public open fun getStateMachine(
        fetchStateMap: FetchStateMap,
        fetchOptions: FetchOptions,
        currentTimeMillis: Long
    ): FetchStateMachine {
        // The placement id comes from placementIdProvider, the same source onFetchResult uses, so
        // both address the same entry.
        val cacheKey = FetchCacheKey(
            fetchOptions.adType,
            fetchOptions.networkInstanceId,
            fetchStateMap.placementIdProvider.getPlacementIdForPmnLoad(fetchOptions, fetchStateMap.adapter)
        )
        val existingStateMachine = fetchStateMap.stateMachines[cacheKey]
        if (existingStateMachine != null) {
            val existingOptions = existingStateMachine.fetchOptions
            // A discard flag on either the new request or the cached one prevents reuse.
            val discardCache = fetchOptions.shouldDiscardCache() || existingOptions.shouldDiscardCache()
            // Only a cached machine holding a programmatic ad or an auction response is actively
            // failed with CANCELED. If transitionTo refuses, that machine's future is left as it
            // is.
            if (discardCache && (existingOptions.pmnAd != null || existingOptions.marketplaceAuctionResponse != null)) {
                val cancelError = FetchFailure(RequestFailure.CANCELED, "The request was canceled")
                if (existingStateMachine.transitionTo(FetchState.failed)) {
                    Logger.debug("${existingStateMachine.fetchOptions.networkName} - ${existingStateMachine.fetchOptions.adType} - setting failure $cancelError")
                    existingStateMachine.fetchFuture.set(
                        existingStateMachine.fetchResultFactory.getFailedFetchResult(cancelError))
                }
            }
            if (!discardCache) {
                val state = synchronized(existingStateMachine) {
                    existingStateMachine.state
                }
                // Reuse requires all of the following: the machine is not dirty, it is not expired
                // per FetchStateMap, and its no-response cache window is still open. For banners
                // it also needs the same size and the same adaptive flag. Example: a cached banner
                // of another size is not reused, and a new machine replaces it under the key.
                if (state != FetchState.dirty && !FetchStateMap.isExpired(existingStateMachine)) {
                    val bannerType = AdType.BANNER
                    if ((fetchOptions.adType != bannerType ||
                            fetchOptions.internalBannerOptions.bannerSize == existingOptions.internalBannerOptions.bannerSize) &&
                        !FetchStateMap.hasNoResponseCacheExpired(existingStateMachine, currentTimeMillis) &&
                        (fetchOptions.adType != bannerType ||
                            fetchOptions.internalBannerOptions.isAdaptive == existingOptions.internalBannerOptions.isAdaptive)
                    ) {
                        return existingStateMachine
                    }
                }
            }
        }

        // PMN loads get -1. Other requests use the instance setting instance_no_response_cache,
        // which defaults to 120 seconds, and also get 120 when no network model is found.
        val noResponseCacheSeconds = if (fetchOptions.isPmnLoad) {
            -1
        } else {
            val networkModel = FetchOptionsUtils.findNetworkModel(fetchOptions)
            if (networkModel != null) {
                (networkModel.instanceSettings.get("instance_no_response_cache", 120) as Number).toInt()
            } else {
                120
            }
        }
        val stateMachine = FetchStateMachine(
            fetchOptions,
            fetchStateMap.fetchResultFactory,
            currentTimeMillis,
            noResponseCacheSeconds
        )
        // Overwrites whatever entry the key had, so later lookups, show and the cooldown identity
        // checks see only this newest machine.
        fetchStateMap.stateMachines[cacheKey] = stateMachine
        return stateMachine
    }

    @VisibleForTesting
    public fun isAllowedToRequest(fetchOptions: FetchOptions): Boolean {
        val constraintsWhileOnScreen = getFetchConstraintsWhileShowing()
        val tracker = onScreenAdTracker
        val marketingName = getMarketingName()
        val canonicalName = getCanonicalName()
        val networkInstanceId = fetchOptions.networkInstanceId
        val adType = fetchOptions.adType

        // FULL_SCREEN_INSTANCE constrains only full-screen ad types and BANNER_INSTANCE only
        // banners; other types pass. ALL consults the on-screen tracker for every type, and NONE
        // never does. Example: with BANNER_INSTANCE an interstitial request is always allowed.
        return when (constraintsWhileOnScreen) {
            FetchConstraintsWhileOnScreen.FULL_SCREEN_INSTANCE -> {
                !adType.isFullScreenAd || OnScreenFetchConstraints.isAllowed(
                    tracker,
                    networkInstanceId,
                    adType,
                    canonicalName,
                    marketingName
                )
            }

            FetchConstraintsWhileOnScreen.BANNER_INSTANCE -> {
                adType != AdType.BANNER || OnScreenFetchConstraints.isAllowed(
                    tracker,
                    networkInstanceId,
                    adType,
                    canonicalName,
                    marketingName
                )
            }

            FetchConstraintsWhileOnScreen.ALL -> {
                OnScreenFetchConstraints.isAllowed(
                    tracker,
                    networkInstanceId,
                    adType,
                    canonicalName,
                    marketingName
                )
            }

            FetchConstraintsWhileOnScreen.NONE -> {
                true
            }
        }
    }

    /**
     * Returns the ad only when the machine stored under this exact key is in one of wantedStates.
     * The key uses placementId exactly as passed, not placementIdProvider.
     */
    public open fun getCachedAd(
        adType: AdType,
        networkInstanceId: String,
        placementId: Int?,
        wantedStates: Collection<FetchState>
    ): CachedAd? {
        val fetchStateMachine = findCachedStateMachine(adType, networkInstanceId, placementId, wantedStates)

        return if (fetchStateMachine != null) {
            // The cachedAd read happens under the machine's monitor, the same lock used for every
            // state read in this class.
            synchronized(fetchStateMachine) {
                return fetchStateMachine.cachedAd
            }
        } else null
    }

    /**
     * Exact-key lookup followed by a state check done under the machine's monitor. A missing
     * machine, or one in a state outside fetchStates, gives null.
     */
    private fun findCachedStateMachine(
        type: AdType,
        networkInstanceId: String,
        placementId: Int?,
        fetchStates: Collection<FetchState>
    ): FetchStateMachine? {
        val key = FetchCacheKey(type, networkInstanceId, placementId)
        val stateMachine = fetchStateMap.stateMachines[key]
        if (stateMachine != null) {
            val state: FetchState
            synchronized(stateMachine) {
                state = stateMachine.state
            }
            if (state in fetchStates) {
                return stateMachine
            }
        }
        return null
    }

    public open val interceptor: AbstractInterceptor? get() = null

    /**
     * Fetches at once when started. Otherwise it calls start(), so the first fetch can start an
     * adapter that init did not start. If start completes with false, with null or exceptionally,
     * the future gets ADAPTER_NOT_STARTED instead of an exception.
     */
    protected fun fetchWhenStarted(options: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val future = SettableFuture.create<DisplayableFetchResult>()
        if (isAdapterStarted()) {
            val fetchFuture = performNetworkFetch(options)
            FutureUtils.propagate(fetchFuture, future, executorService)
        } else {
            val adapterStartedFuture = start()
            adapterStartedFuture.addListener(
                { succeeded: Boolean?, throwable: Throwable? ->
                    if (succeeded == true) {
                        val fetchFuture = performNetworkFetch(options)
                        FutureUtils.propagate(fetchFuture, future, executorService)
                    } else {
                        future.set(DisplayableFetchResult(FetchFailure.ADAPTER_NOT_STARTED))
                    }
                },
                executorService
            )
        }

        return future
    }

    /**
     * Moves the machine to fetching before the network call, so later fetches see a non-init state
     * and reuse it instead of starting another request. onFetchResult handles the outcome on
     * executorService.
     */
    private fun startFetch(stateMachine: FetchStateMachine, fetchOptions: FetchOptions) {
        val type = fetchOptions.adType
        Logger.debug("NetworkAdapter - fetch - $type - Network: ${fetchOptions.networkName} - Instance Id ${fetchOptions.networkInstanceId}")

        stateMachine.transitionTo(FetchState.fetching)

        val fetchFuture = fetchWhenStarted(fetchOptions)

        fetchFuture.addListener(
            { fetchResult: DisplayableFetchResult?, throwable: Throwable? ->
                onFetchResult(
                    fetchResult,
                    throwable,
                    stateMachine,
                    type,
                    fetchOptions
                )
            },
            executorService
        )
    }

    /**
     * Called only from fetchWhenStarted, and only once the adapter has started.
     */
    public abstract fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult>

    /**
     * A null result, as happens when the fetch future completes exceptionally, is handled as a no
     * fill.
     */
    private fun onFetchResult(
        fetchResult: DisplayableFetchResult?,
        throwable: Throwable?,
        stateMachine: FetchStateMachine,
        type: AdType,
        fetchOptions: FetchOptions
    ) {
        // Rebuilt from the options with placementIdProvider, so it matches the key getStateMachine
        // stored the machine under.
        val cacheKey = FetchCacheKey(fetchOptions.adType, fetchOptions.networkInstanceId, placementIdProvider.getPlacementIdForPmnLoad(fetchOptions, this))

        val isNoFill = fetchResult == null || !fetchResult.isSuccess
        if (isNoFill) {
            Logger.debug("Network ${getCanonicalName()} - Marketing name: ${getMarketingName()} returned a no fill for $type")
            if (throwable != null) {
                Logger.debug("NetworkAdapter - an error occurred for [${getMarketingName()} $type instance ${fetchOptions.networkInstanceId}] - %${throwable.message}")
            }
            // Exchange fallbacks for the instance are consumed on every no fill, before the
            // backoff is worked out.
            notifyExchangeFallbackShown(type, fetchOptions.networkInstanceId)
            handleNoFill(fetchResult, stateMachine, fetchOptions, type, cacheKey)
        } else {

            Logger.debug("Network: ${getCanonicalName()} - Marketing name: ${getMarketingName()} returned a fill for $type")
            // A fill resets the counter to 0 but leaves the entry in the map. The next no fill
            // therefore increments it to 1 and uses the backoff's second step; only a key's very
            // first no fill, which creates the counter, uses step 0.
            val noFills = fetchStateMap.noFillCounters[cacheKey]
            if (noFills != null && noFills.getAndSet(0) > 0) {
                Logger.debug("NetworkAdapter - resetting the no fills counter for [${getMarketingName()} $type instance ${fetchOptions.networkInstanceId}]")
            }

            val cachedAd = fetchResult!!.cachedAd
            // Only a successful move to ready stores the ad and completes the future with success.
            // The fill-cache timer below is scheduled either way.
            if (stateMachine.transitionTo(FetchState.ready)) {
                stateMachine.cachedAd = cachedAd
                stateMachine.fetchFuture.set(stateMachine.fetchResultFactory.success)
            }

            scheduleFillCacheExpiration(stateMachine, fetchOptions)
        }
    }

    /**
     * instance_fill_cache is in seconds; a missing or negative value means no expiry. Example: 300
     * marks the machine dirty 300 s after the fill, if it can still move to dirty. show still
     * accepts a dirty machine, but getStateMachine will not reuse it, so the next fetch requests a
     * new ad.
     */
    private fun scheduleFillCacheExpiration(stateMachine: FetchStateMachine, fetchOptions: FetchOptions) {
        val networkModel = FetchOptionsUtils.findNetworkModel(fetchOptions)
        val durationSec = (networkModel?.instanceSettings?.get(
            "instance_fill_cache",
            -1
        ) as Number?)?.toInt()?.takeIf { it >= 0 }

        if (durationSec != null) {
            Logger.debug("NetworkAdapter - setting instance fill cache expiration duration [${getMarketingName()} ${fetchOptions.adType} instance ${fetchOptions.networkInstanceId}] to $durationSec sec")

            val executorServiceMetrics = executorService
            // Nothing completes this future, so only onTimeout's callback can run, and it acts as
            // a delay of durationSec.
            val settableFuture = SettableFuture.create<Any>()
            val delayedFuture = FutureUtils.withTimeout(
                settableFuture,
                executorServiceMetrics,
                durationSec.toLong(),
                TimeUnit.SECONDS
            )

            FutureUtils.onTimeout(delayedFuture, executorService) {
                // The fallbacks are consumed and the log written only when the move to dirty
                // succeeds.
                if (stateMachine.transitionTo(FetchState.dirty)) {
                    val instanceId = fetchOptions.networkInstanceId
                    notifyExchangeFallbackShown(fetchOptions.adType, instanceId)
                    Logger.debug("NetworkAdapter - $durationSec seconds instance fill cache expiration duration [${getMarketingName()} ${fetchOptions.adType} instance ${fetchOptions.networkInstanceId}] reached, marking is as `dirty`")
                }
            }
        }
    }

    private fun handleNoFill(
        fetchResult: DisplayableFetchResult?,
        stateMachine: FetchStateMachine,
        fetchOptions: FetchOptions,
        type: AdType,
        cacheKey: FetchCacheKey
    ) {
        var cooldownSeconds: Int
        // A missing result or a missing failure becomes a generic NO_FILL.
        val error = fetchResult?.fetchFailure
            ?: FetchFailure(RequestFailure.NO_FILL, "Unknown error")

        // The fetch future fails first, so callers learn of the no fill whatever cooldown follows.
        if (stateMachine.transitionTo(FetchState.failed)) {
            Logger.debug("${stateMachine.fetchOptions.networkName} - ${stateMachine.fetchOptions.adType} - setting failure $error")

            stateMachine.fetchFuture.set(stateMachine.fetchResultFactory.getFailedFetchResult(error))
        }

        when (error.errorType) {
            // Neither counted as a no fill nor given a cooldown, so the entry is removed right
            // away below.
            RequestFailure.SKIPPED_NO_ACTIVITY -> {
                cooldownSeconds = -1
            }

            else -> {
                val noFillCounter = fetchStateMap.noFillCounters[cacheKey]
                // The first no fill for a key creates the counter and uses 0; each later one
                // increments it, unless a fill has reset it.
                var consecutiveNoFills = if (noFillCounter == null) {
                    fetchStateMap.noFillCounters[cacheKey] = AtomicInteger(0)
                    0
                } else {
                    noFillCounter.incrementAndGet()
                }
                Logger.debug("NetworkAdapter - $consecutiveNoFills consecutive no fills for [${getMarketingName()} $type instance ${fetchOptions.networkInstanceId}]")

                val networkModel = FetchOptionsUtils.findNetworkModel(fetchOptions)
                // instance_no_fill_backoff must be an IntArray of seconds, one per consecutive no
                // fill, since it is cast to IntArray. An absent or empty array disables the
                // cooldown.
                val instanceNoFillBackoffSec = (networkModel?.instanceSettings?.get("instance_no_fill_backoff") as IntArray?)
                    ?.takeUnless { it.isEmpty() }

                if (instanceNoFillBackoffSec == null) {
                    Logger.debug("NetworkAdapter - The instance no fill backoff is disabled for [${fetchOptions.adType} - ${fetchOptions.networkInstanceId}]")
                    cooldownSeconds = -1
                } else {
                    // Clamps the index so repeated no fills stay on the last step. Example: with
                    // [10, 30, 60], counts 0, 1 and 2 give 10, 30 and 60 s, and counts 3 and above
                    // stay at 60 s.
                    consecutiveNoFills = consecutiveNoFills.coerceIn(0, instanceNoFillBackoffSec.size - 1)
                    cooldownSeconds = instanceNoFillBackoffSec[consecutiveNoFills]
                }
            }
        }

        // During the cooldown the failed machine stays in stateMachines, so a fetch for the key
        // may get it back from getStateMachine instead of sending a new request. A step of 0 or a
        // negative value takes the else branch and removes the entry at once.
        if (cooldownSeconds > 0) {
            Logger.debug("NetworkAdapter - setting a cooldown period of $cooldownSeconds seconds for [${getMarketingName()} $type instance ${fetchOptions.networkInstanceId}]")

            executorService.schedule(Runnable {
                onCooldownElapsed(
                    cooldownSeconds,
                    stateMachine,
                    fetchOptions,
                    type,
                    cacheKey
                )
            }, cooldownSeconds.toLong(), TimeUnit.SECONDS)
        } else {
            val existingStateMachine = fetchStateMap.stateMachines[cacheKey]
            // startTimeMillis identifies the machine. If a newer fetch has replaced it under this
            // key, the newer entry is left alone.
            if (existingStateMachine == null || existingStateMachine.startTimeMillis != stateMachine.startTimeMillis) {
                return
            }

            Logger.debug("NetworkAdapter - There's not gonna be a cooldown period for this no fill [${getMarketingName()} $type instance ${fetchOptions.networkInstanceId}]")

            // Removal lets the next fetch create a new machine. The CANCELED failure below takes
            // effect only if the removed machine accepts another move to failed.
            val removedStateMachine = fetchStateMap.stateMachines.remove(cacheKey)
            if (removedStateMachine != null) {
                val cancelError = FetchFailure(RequestFailure.CANCELED, "The request was canceled")

                if (removedStateMachine.transitionTo(FetchState.failed)) {
                    Logger.debug("${removedStateMachine.fetchOptions.networkName} - ${removedStateMachine.fetchOptions.adType} - setting failure $cancelError")

                    removedStateMachine.fetchFuture.set(removedStateMachine.fetchResultFactory.getFailedFetchResult(
                        cancelError))
                }
            }
        }
    }

    /**
     * Runs on executorService cooldownPeriod seconds after the no fill. It uses the same identity
     * check as handleNoFill's immediate branch, because an entry with another startTimeMillis
     * belongs to a later fetch and must not be evicted.
     */
    private fun onCooldownElapsed(
        cooldownPeriod: Int,
        stateMachine: FetchStateMachine,
        fetchOptions: FetchOptions,
        type: AdType,
        cacheKey: FetchCacheKey
    ) {
        Logger.debug("NetworkAdapter - The cooldown period of $cooldownPeriod seconds for the no fill of [${getMarketingName()} $type instance ${fetchOptions.networkInstanceId}] elapsed, removing it from the cache")

        val existingStateMachine = fetchStateMap.stateMachines[cacheKey]
        if (existingStateMachine == null || existingStateMachine.startTimeMillis != stateMachine.startTimeMillis) {
            Logger.debug("NetworkAdapter - The cooldown period of $cooldownPeriod seconds for the no fill of [${getMarketingName()} $type instance ${fetchOptions.networkInstanceId}] elapsed, but the state machine is not the same, not doing anything")
            return
        }

        val removedStateMachine = fetchStateMap.stateMachines.remove(cacheKey)
        if (removedStateMachine != null) {
            val cancelError = FetchFailure(RequestFailure.CANCELED, "The request was canceled")

            if (removedStateMachine.transitionTo(FetchState.failed)) {
                Logger.debug("${removedStateMachine.fetchOptions.networkName} - ${removedStateMachine.fetchOptions.adType} - setting failure $cancelError")

                removedStateMachine.fetchFuture.set(removedStateMachine.fetchResultFactory.getFailedFetchResult(
                    cancelError))
            }
        }
    }

    /**
     * Once the start outcome is known, returns it directly. Before that, returns state.result, the
     * future that start passed to FutureUtils.withTimeout, which is where logStartTimeout looks
     * for a timeout.
     */
    public val timeoutConstrainedAdapterStartedFuture: SettableFuture<Boolean>
        get() {
            val state = initState

            return if (state.verifiableResult.isDone) {
                state.verifiableResult
            } else {
                state.result
            }
        }

    @VisibleForTesting
    public fun isAdapterStarted(): Boolean {
        // Both this and hasAdapterFailedToStart read the finished start future through
        // getOrDefault with false as the default. While start is pending, both return false.
        return initState.run {
            verifiableResult.isDone &&
                FutureUtils.getOrDefault(verifiableResult, false) as Boolean
        }
    }

    @VisibleForTesting
    public fun hasAdapterFailedToStart(): Boolean {
        return initState.run {
            verifiableResult.isDone &&
                !(FutureUtils.getOrDefault(verifiableResult, false) as Boolean)
        }
    }

    /**
     * Matches by substring. The canonical name and the text of configuration.aliases are joined
     * into one string, and any registered model name found anywhere inside it is included.
     * Example: with canonical name "Acme", models named "Acme" and "Ac" both match.
     * shouldStartOnInit checks the result.
     */
    internal fun getAllPlacementsForNameAndAliases(): List<NetworkModel> {
        val adapterAliases = StringBuilder().apply {
            append(getCanonicalName())
            append(configuration?.aliases)
        }.toString()

        val registeredPlacementsByName: Map<String, List<NetworkModel>> = placementsHandler.networkModelsByName
        val placementModelMap = mutableMapOf<String, List<NetworkModel>>()

        for (placementName in registeredPlacementsByName) {
            if (adapterAliases.contains(placementName.key)) {
                placementModelMap[placementName.key] = placementName.value
            }
        }

        val placementList = placementModelMap.values.flatten()

        return placementList
    }

    /**
     * True when there is no configuration yet, when the key is missing, or when its value is
     * empty.
     */
    public fun isConfigEmpty(keyName: String): Boolean {
        val value = configuration?.getValue(keyName)
        return (value == null || value.isEmpty())
    }

    /**
     * Accepts dirty machines as well as ready ones, so an ad past its fill-cache time can still be
     * shown. For a BaseCachedAd, cache cleanup and listener setup wait for the ad's own show
     * callback; other ads get them right after show(). Whenever no ad is shown, the returned
     * display emits NOT_READY.
     */
    public fun show(
        adType: AdType,
        networkInstanceId: String,
        placementId: Int?,
        placementShow: PlacementShow
    ): AdDisplay {
        Logger.debug("NetworkAdapter - show  \"$adType\" network instance id \"$networkInstanceId\"")
        val validStates = listOf(FetchState.ready, FetchState.dirty)
        val ad = getCachedAd(adType, networkInstanceId, placementId, validStates)
        var adDisplay: AdDisplay
        if (ad != null) {
            if (ad.isAvailable) {
                Logger.debug("NetworkAdapter - show: ad is ready to be displayed")
                if (ad is BaseCachedAd) {
                    ad.apply {
                        onShowCallback = {
                            onShowPerformed(adType, networkInstanceId, placementId, placementShow, it)
                        }
                    }

                    adDisplay = ad.show()

                } else {
                    adDisplay = ad.show()
                    onShowPerformed(adType, networkInstanceId, placementId, placementShow, adDisplay)
                }
                return adDisplay
            }
            // The ad exists but is no longer available, so it is evicted and its fallbacks
            // consumed, letting the next fetch request a new one.
            markAsShownAndDispatchUnavailability(adType, networkInstanceId, placementId)
            Logger.debug("NetworkAdapter - show: ad is not valid anymore")
        }

        adDisplay = AdDisplay.newBuilder().build()
        adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)

        return adDisplay
    }

    private fun onShowPerformed(
        adType: AdType,
        networkInstanceId: String,
        placementId: Int?,
        placementShow: PlacementShow,
        adDisplay: AdDisplay
    ) {
        // Evicts the shown ad first, then attaches screenshot listeners to the display it
        // returned.
        markAsShownAndDispatchUnavailability(adType, networkInstanceId, placementId)
        attachAdDisplayListeners(adType, adDisplay, placementShow)
    }

    /**
     * We've shown it, let the exchange know it's no longer available, and remove so any future
     * requests are not filled from cache.
     */
    @VisibleForTesting
    public fun markAsShownAndDispatchUnavailability(adType: AdType, networkInstanceId: String, placementId: Int?) {
        // Built from placementId as passed. Callers must use the same value the fetch key was
        // built with, or nothing is removed.
        val cacheKey = FetchCacheKey(adType, networkInstanceId, placementId)
        // Removed before the move to shown, so no later fetch can reuse the shown machine. A
        // missing machine still consumes the fallbacks.
        val stateMachine = fetchStateMap.stateMachines.remove(cacheKey)
        stateMachine?.transitionTo(FetchState.shown)
        notifyExchangeFallbackShown(adType, networkInstanceId)
    }

    /**
     * Listeners for the same instance and ad type add up in one list until
     * notifyExchangeFallbackShown drains it.
     */
    public fun addInstanceAvailabilityChange(instanceId: String, adType: AdType, listener: Fallback) {
        var fallbackList = instanceAvailabilityListeners[instanceId + adType.name]
        if (fallbackList == null) {
            fallbackList = ArrayList()
            instanceAvailabilityListeners[instanceId + adType.name] = fallbackList
        }
        fallbackList.add(listener)
    }

    internal fun notifyExchangeFallbackShown(type: AdType, networkInstanceId: String) {
        // Each listener fires once, because the list is emptied before the listeners are updated
        // and a later notification for the same key finds nothing. Every listener must be an
        // ExchangeFallback2, since the loop casts it to set CONSUMED.
        val fallback = instanceAvailabilityListeners[networkInstanceId + type.name]
        if (fallback == null || fallback.isEmpty()) {
            return
        }

        // Iterate over a copy so the listeners list can be cleared right away
        val copyList: List<Fallback> = ArrayList(fallback)
        fallback.clear()

        for (availabilityLister in copyList) {
            Logger.debug("ExchangeFallback - Exchange was asked to show [$networkInstanceId, $type], let's change it's state")
            (availabilityLister as ExchangeFallback2).state = ExchangeFallbackState.CONSUMED
        }
    }

    @VisibleForTesting
    public fun attachAdDisplayListeners(adType: AdType, adDisplay: AdDisplay, placementShow: PlacementShow) {
        // Full-screen ads follow the network's activities and, on each display event, hook
        // impression and click screenshots. All other types, banners included, go through
        // onBannerDisplayResult.
        if (adType.isFullScreenAd) {
            adDisplay.listenForActivities(getActivities(), activityProvider)

            EventStreamUtils.addEventListener(adDisplay.displayEventStream, executorService) { displayResult ->
                attachDisplayResultListeners(adDisplay, adType, placementShow, displayResult)
            }
        } else {
            EventStreamUtils.addEventListener(adDisplay.displayEventStream, executorService) { displayResult ->
                onBannerDisplayResult(adDisplay, placementShow, displayResult)
            }
        }
    }

    /**
     * Hooks click and impression screenshots only for a successful display that is not a destroy
     * event and that carries a BannerWrapper. The wrapper's real view is what gets captured.
     */
    internal fun onBannerDisplayResult(
        adDisplay: AdDisplay,
        placementShow: PlacementShow,
        displayResult: DisplayResult
    ) {
        if (!displayResult.isSuccess) {
            Logger.debug("NetworkAdapter [Snoopy] - the banner display result is not successful, giving up")
            return
        }

        if (displayResult.wasBannerDestroyed) {
            Logger.debug("NetworkAdapter [Snoopy] - the banner display result is from a banner destroy, giving up")
            return
        }

        val bannerWrapper = displayResult.bannerWrapper
        if (bannerWrapper == null) {
            Logger.debug("NetworkAdapter [Snoopy] - the banner wrapper was null, giving up")
            return
        }

        EventStreamUtils.addEventListener(adDisplay.clickEventStream, executorService) {
            onBannerClicked(placementShow, bannerWrapper, it)
        }
        adDisplay.adDisplayedListener.addListener(
            { wasSuccess: Boolean?, throwable: Throwable? ->
                reportBannerImpression(bannerWrapper, placementShow, wasSuccess, throwable)
            },
            executorService
        )
    }

    /**
     * Runs for each click event. The screenshot is skipped for test-suite requests and when click
     * capture is off for this network and banner type. placementRequestResult must be a
     * PlacementAdContext and adImageReporter a ScreenshotReporter, since both are cast.
     */
    private fun onBannerClicked(
        placementShow: PlacementShow,
        bannerWrapper: BannerWrapper,
        wasSuccess: Boolean?
    ) {
        Logger.debug("NetworkAdapter [Snoopy] - the banner was clicked")
        val screenshotsConfiguration = adTransparencyConfiguration.screenshots
        val type = AdType.BANNER
        val screenshotSettings =
            screenshotsConfiguration.settingsFor(getNetwork(), type)

        if (screenshotSettings.clickEnabled
            && !(placementShow.placementRequestResult as PlacementAdContext).mediationRequest.isTestSuiteRequest
        ) {
            val adImageReporter = adImageReporter
            val view = bannerWrapper.realBannerView
            val source = screenshotsConfiguration.clickSource
            val quality = screenshotsConfiguration.quality
            val maxDimension = screenshotsConfiguration.settingsFor(
                getNetwork(),
                type
            ).maxDimension
            val event = ScreenshotEvent.CLICK

            (adImageReporter as ScreenshotReporter).scheduleViewScreenshot(
                this, view, source, quality, maxDimension, event, placementShow,
                screenshotSettings.clickDelayMillis
            )
        }
    }

    /**
     * Runs when adDisplayedListener completes. Anything but true (false, null or an exception)
     * skips the capture. The captured image is the banner's own view, taken after
     * impressionDelayMillis.
     */
    private fun reportBannerImpression(
        bannerWrapper: BannerWrapper,
        placementShow: PlacementShow,
        wasSuccess: Boolean?,
        throwable: Throwable?
    ) {
        if (wasSuccess != true) {
            return
        }

        val screenshotsConfiguration = adTransparencyConfiguration.screenshots
        val type = AdType.BANNER
        val screenshotSettings =
            screenshotsConfiguration.settingsFor(getNetwork(), type)

        if (!screenshotSettings.impressionEnabled
            || (placementShow.placementRequestResult as PlacementAdContext).mediationRequest.isTestSuiteRequest
        ) {
            return
        }

        val adImageReporter = adImageReporter
        val view = bannerWrapper.realBannerView
        val source = screenshotsConfiguration.impressionSource
        val quality = screenshotsConfiguration.quality
        val maxDimension = screenshotsConfiguration.settingsFor(
            getNetwork(),
            type
        ).maxDimension
        val event = ScreenshotEvent.IMPRESSION

        (adImageReporter as ScreenshotReporter).scheduleViewScreenshot(
            this, view, source, quality, maxDimension, event, placementShow,
            screenshotSettings.impressionDelayMillis
        )
    }

    /**
     * Called once per display event, and each call adds another impression listener and another
     * click listener to the same AdDisplay.
     */
    private fun attachDisplayResultListeners(
        adDisplay: AdDisplay,
        adType: AdType,
        placementShow: PlacementShow,
        displayResult: DisplayResult
    ) {
        adDisplay.adDisplayedListener.addListener(
            { wasSuccess: Boolean?, throwable: Throwable? ->
                onFullscreenImpressionReported(
                    adType,
                    placementShow,
                    wasSuccess,
                    throwable
                )
            },
            executorService
        )

        EventStreamUtils.addEventListener(adDisplay.clickEventStream, executorService) {
            onFullscreenClicked(
                adType,
                placementShow,
                it
            )
        }
    }

    /**
     * Reads the foreground activity at click time, not when the listener was attached.
     */
    private fun onFullscreenClicked(
        adType: AdType,
        placementShow: PlacementShow,
        wasSuccess: Boolean?
    ) {
        fullscreenAdClickedAction(adType, placementShow, activityProvider.foregroundActivity)
    }

    /**
     * Without a foreground activity there is nothing to capture, so it returns early. Unlike the
     * banner path, this captures the whole foreground activity rather than a single view.
     */
    public open fun fullscreenAdClickedAction(
        adType: AdType,
        placementShow: PlacementShow,
        foregroundTopActivity: Activity?
    ) {
        if (foregroundTopActivity == null) {
            Logger.warn("NetworkAdapter [Snoopy] - unable to take a pic, the activity is null")
            return
        }

        if ((placementShow.placementRequestResult as PlacementAdContext).mediationRequest.isTestSuiteRequest) {
            Logger.warn("NetworkAdapter [Snoopy] - unable to take a pic, the request was from the TestSuite")
            return
        }

        val screenshotConfiguration = adTransparencyConfiguration.screenshots

        val screenshotSettings = screenshotConfiguration.settingsFor(getNetwork(), adType)
        if (screenshotSettings.clickEnabled) {
            val adImageReporter = adImageReporter
            val source = screenshotConfiguration.clickSource
            val quality = screenshotConfiguration.quality
            val maxDimension = screenshotConfiguration.settingsFor(
                getNetwork(),
                adType
            ).maxDimension
            val event = ScreenshotEvent.CLICK

            (adImageReporter as ScreenshotReporter).scheduleActivityScreenshot(
                foregroundTopActivity, this, adType, source, quality, maxDimension, event,
                placementShow, screenshotSettings.clickDelayMillis
            )
        }
    }

    /**
     * Anything but a successful display skips the capture. It passes the activity provider instead
     * of a specific activity to scheduleForegroundScreenshot, with impressionDelayMillis as the
     * delay.
     */
    private fun onFullscreenImpressionReported(
        adType: AdType,
        placementShow: PlacementShow,
        wasSuccess: Boolean?,
        throwable: Throwable?
    ) {
        if (wasSuccess != true) {
            return
        }

        val screenshotConfiguration = adTransparencyConfiguration.screenshots
        val screenshotSettings = screenshotConfiguration.settingsFor(getNetwork(), adType)

        if (!screenshotSettings.impressionEnabled
            || (placementShow.placementRequestResult as PlacementAdContext).mediationRequest.isTestSuiteRequest
        ) {
            return
        }

        val adImageReporter = adImageReporter
        val source = screenshotConfiguration.impressionSource
        val quality = screenshotConfiguration.quality
        val maxDimension = screenshotConfiguration.settingsFor(
            getNetwork(),
            adType
        ).maxDimension
        val event = ScreenshotEvent.IMPRESSION

        (adImageReporter as ScreenshotReporter).scheduleForegroundScreenshot(
            activityProvider, this, adType, source, quality, maxDimension, event,
            placementShow, screenshotSettings.impressionDelayMillis
        )
    }

    /**
     * Fields are stored first, then earlyOnTheInit, the version check, GDPR, CCPA and onInit run
     * in that order, and only after all succeed does the adapter count as initialized. Any
     * exception marks start as failed and is rethrown, so a later start returns that failed future
     * without ever calling onStart.
     */
    @Throws(AdapterException::class)
    public fun init(
        configuration: AdapterConfiguration,
        adTransparencyConfiguration: AdTransparencyConfiguration,
        adapterStore: AdapterStartParams,
        idUtils: ConfigurationRegistry,
        isAdvertisingIdDisabled: Boolean,
        startTimeoutMillis: Long,
        gdprConsent: GdprConsent,
        ccpaString: String?
    ) {
        // isInitialized is true only after a successful init; a failed init leaves it false.
        if (isInitialized()) {
            Logger.warn("${getMarketingName()} Adapter already initialized, skipping.")
            return
        }
        // Stored as the start timeout in milliseconds, read by start and logStartTimeout.
        initState.lastUpdateTime = startTimeoutMillis
        this.adTransparencyConfiguration = adTransparencyConfiguration
        this.configuration = configuration
        this.adapterStore = adapterStore
        this.idUtils = idUtils
        this.isAdvertisingIdDisabled = isAdvertisingIdDisabled
        earlyOnTheInit()
        try {
            // Only value == true aborts here, and any other value lets init continue. The deferred
            // verifier is stricter and fails on anything but FALSE.
            if (!shouldWaitForInitCompletion() && isIntegratedVersionBelowMinimum().value == true) {
                throw AdapterException(StartFailureReason.INTEGRATED_VERSION_BELOW_MINIMUM)
            }
            if (consumeTcStringFromPrefs() && gdprConsent.source != ConsentSource.Publisher) {
                Logger.debug("${getMarketingName()} is consuming GDPR directly from the shared preferences")
            } else {
                // The mapped value is passed on as it is; the description only affects the log,
                // where anything other than 0 or 1 shows as -1 (unknown).
                val consentValue = GdprConsentMapper.toConsentValue(gdprConsent.value)
                val consentDescription = when (consentValue) {
                    0 -> "0 (did not consent)"
                    1 -> "1 (did consent)"
                    else -> "-1 (unknown)"
                }
                Logger.debug("Stored GDPR Consent Value = $consentDescription - For adapter = ${getCanonicalName()} - Marketing name: ${getMarketingName()}")
                setGdprConsent(consentValue)
            }
            // Any non-null string is stored. Only the two exact values compared below also call
            // cpraOptOut, with true and false respectively; other strings leave it untouched.
            if (ccpaString != null) {
                setCcpaString(ccpaString)
                if (ccpaString == "1YYN") {
                    cpraOptOut(true)
                } else if (ccpaString == "1YNN") {
                    cpraOptOut(false)
                }
            } else {
                Logger.debug("NetworkAdapter - The ccpaString was null, not processing it during the adapter init")
            }
            onInit()
            // In deferred mode the version is checked when the start outcome is set, and
            // validateIntegratedVersion fails it with INTEGRATED_VERSION_BELOW_MINIMUM if needed.
            if (shouldWaitForInitCompletion()) {
                // The integrated version is validated once the adapter reports it has started
                initState.verifiableResult.setVerifier { result ->
                    validateIntegratedVersion(this, result as Boolean)
                }
            }
        } catch (e: Exception) {
            Logger.error(e.message)
            val state = initState
            // isFetching false keeps isInitialized false, and isReady true makes start skip
            // onStart. The exception becomes the start outcome that fetch and
            // hasAdapterFailedToStart see.
            state.isFetching.set(false)
            state.isReady.set(true)
            state.verifiableResult.setException(e)
            throw e
        }
        Logger.debug("${getMarketingName()} Adapter has been initialized.")
        // From here on isInitialized is true, which lets start call onStart and lets isReady and
        // the consent-change handlers act.
        initState.isFetching.set(true)
        // Test mode enabled in an earlier session is applied again before any start.
        if (adapterStore.preferences.getBoolean("test_mode_enabled", false)) {
            Logger.debug("Adapter [%s] - test mode has been set as enabled on a previous session, enabling it now." +
                getCanonicalName() + " - Marketing name: " + getMarketingName())
            setTestMode(true)
        }
        if (shouldStartOnInit()) {
            Logger.debug("${getMarketingName()} Adapter is being started during initialization.")
            start()
        }
    }

    /**
     * Reflects isFetching, which only a successful init sets to true.
     */
    public fun isInitialized(): Boolean = initState.isFetching.get()

    /**
     * negate flips the result of "marketing version is equal to or above the minimum". init aborts
     * only when the result's value is true; validateIntegratedVersion aborts on anything but
     * FALSE.
     */
    public open fun isIntegratedVersionBelowMinimum(): AutoRequestConfig =
        genericUtils.isSemVersionEqualOrGreaterThan(marketingVersionSafely, getMinimumSupportedVersion()).negate()

    /**
     * Stops at the first activity missing from the manifest, logs it and returns false. An adapter
     * listing no activities passes.
     */
    public fun checkActivities(context: Context?): Boolean {
        for (activity in getActivities()) {
            if (!Utils.activityExistsInPackage(context, activity)) {
                Logger.warn("Activity $activity is missing from your manifest and is required for ${getMarketingName()}")
                return false
            }
        }
        return true
    }

    /**
     * An instance name found in the configured aliases is its own demand source; anything else,
     * including any name when no configuration exists, maps to the marketing name.
     */
    public fun demandSourceForInstanceName(instanceName: String): String {
        val aliases = configuration?.aliases
        if (aliases != null && aliases.contains(instanceName)) {
            return instanceName
        }
        return getMarketingName()
    }

    /**
     * Per-network, per-format flag from the ad transparency metadata; init must have run first.
     */
    public fun isAdTransparencyEnabledFor(adType: AdType): Boolean =
        adTransparencyConfiguration.metadata.forNetworkAndFormat(getNetwork(), adType)

    /**
     * Same readiness rule as show: a ready or dirty machine whose ad still reports available. It
     * is always false before a successful init.
     */
    public fun isReady(adType: AdType, networkInstanceId: String, placementId: Int?): Boolean {
        if (!isInitialized()) {
            return false
        }
        val cachedAd = getCachedAd(adType, networkInstanceId, placementId, listOf(FetchState.ready, FetchState.dirty))
        return cachedAd != null && cachedAd.isAvailable
    }

    /**
     * Like isReady, but passes the matching machine to transformer and returns null in every
     * negative case. transformer runs outside the machine's monitor.
     */
    public fun <T> isReadyWithExtraInfo(
        adType: AdType,
        networkInstanceId: String,
        placementId: Int?,
        transformer: (FetchStateMachine) -> T
    ): T? {
        if (!isInitialized()) {
            return null
        }
        val stateMachine = findCachedStateMachine(
            adType,
            networkInstanceId,
            placementId,
            listOf(FetchState.ready, FetchState.dirty)
        ) ?: return null
        val cachedAd = synchronized(stateMachine) {
            stateMachine.cachedAd
        }
        if (!cachedAd.isAvailable) {
            return null
        }
        return transformer(stateMachine)
    }

    /**
     * Defers muting until the start future completes, whatever the outcome. It never runs if start
     * is never called.
     */
    public fun muteAds(mute: Boolean) {
        initState.verifiableResult.addListener(
            { _: Boolean?, _: Throwable? -> muteAdsOnStart(mute) },
            executorService
        )
    }

    /**
     * CCPA updates are ignored before a successful init; init itself applies the string passed to
     * it.
     */
    public fun onCcpaChange(ccpaString: String) {
        if (isInitialized()) {
            setCcpaString(ccpaString)
        }
    }

    public fun onCcpaClear() {
        if (isInitialized()) {
            clearCcpaString()
        }
    }

    /**
     * Ignored before a successful init, like the CCPA handlers.
     */
    public fun onCpraOptOut(optOut: Boolean) {
        if (isInitialized()) {
            Logger.debug("Setting the CPRA consent to $optOut for adapter = ${getCanonicalName()}")
            cpraOptOut(optOut)
        }
    }

    /**
     * Before init succeeds it only warns, so consent given that early must go through init's
     * gdprConsent argument.
     */
    public open fun onGdprChange(consentGiven: Boolean) {
        if (isInitialized()) {
            val consentValue = GdprConsentMapper.toConsentValue(consentGiven)
            val consentDescription = when (consentValue) {
                0 -> "0 (did not consent)"
                1 -> "1 (did consent)"
                else -> "-1 (unknown)"
            }
            Logger.debug("Stored GDPR Consent Value = $consentDescription - For adapter = ${getCanonicalName()} - Marketing name: ${getMarketingName()}")
            setGdprConsent(consentValue)
            return
        }
        Logger.warn("NetworkAdapter - Passing GDPR too early in the adapter lifecycle.")
    }

    /**
     * Persists the test mode that getTestModeInfo reports, not the argument. With the default null
     * info nothing is stored, so init will not restore it next session.
     */
    public fun setTestModePersistently(enabled: Boolean) {
        setTestMode(enabled)
        val testModeInfo = getTestModeInfo()
        if (testModeInfo != null) {
            adapterStore.setTestModeEnabled(testModeInfo.second)
        }
    }

    public companion object {
        /**
         * At most one adapter per class. Entries are added only when construction succeeds.
         */
        private val networkAdapterSingletons: MutableMap<Class<*>, NetworkAdapter?> = HashMap()

        @JvmStatic
        public fun <T : NetworkAdapter> createAdapterFromKlass(
            adapterClass: Class<T>,
            context: Context,
            activityProvider: ActivityProvider,
            executorService: ScheduledExecutorService,
            uiThreadExecutorService: ExecutorService,
            locationProvider: LocationProvider,
            clockHelper: Utils.ClockHelper,
            fetchResultFactory: FetchResult.Factory,
            screenUtils: ScreenUtils,
            fairBidListenerHandler: FairBidListenerHandler,
            adImageReporter: IAdImageReporter,
            genericUtils: Utils,
            deviceUtils: DeviceUtils,
            placementsHandler: IPlacementsHandler,
            onScreenAdTracker: OnScreenAdTracker,
            user: IUser,
            placementIdProvider: FetchCacheKeyPlacementIdProvider
        ): T? {
            // A cached adapter is returned as it is, even when this call passes different
            // dependencies.
            var adapter: NetworkAdapter? = networkAdapterSingletons[adapterClass]
            if (adapter == null) {
                try {
                    // The adapter class needs a public constructor taking exactly these sixteen
                    // parameter types in this order, or getConstructor throws.
                    adapter = adapterClass
                        .getConstructor(
                            Context::class.java,
                            ActivityProvider::class.java,
                            Utils.ClockHelper::class.java,
                            FetchResult.Factory::class.java,
                            IAdImageReporter::class.java,
                            ScreenUtils::class.java,
                            ScheduledExecutorService::class.java,
                            ExecutorService::class.java,
                            LocationProvider::class.java,
                            Utils::class.java,
                            DeviceUtils::class.java,
                            FairBidListenerHandler::class.java,
                            IPlacementsHandler::class.java,
                            OnScreenAdTracker::class.java,
                            IUser::class.java,
                            FetchCacheKeyPlacementIdProvider::class.java
                        )
                        .newInstance(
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
                        )
                    networkAdapterSingletons[adapterClass] = adapter
                } catch (e: Throwable) {
                    // Any reflection or constructor failure is logged and null is returned.
                    // Nothing is cached, so the next call tries again.
                    Logger.trace(e)
                }
            }
            @Suppress("UNCHECKED_CAST")
            return adapter as T?
        }

        /**
         * Verifier for the start outcome in deferred mode. It passes result through unchanged when
         * the version check gives FALSE and throws AdapterException otherwise.
         */
        @JvmStatic
        @Throws(AdapterException::class)
        private fun validateIntegratedVersion(
            adapter: NetworkAdapter,
            result: Boolean
        ): Boolean {
            val isVersionBelowMinimum = adapter.isIntegratedVersionBelowMinimum()
            if (isVersionBelowMinimum != AutoRequestConfig.FALSE) {
                throw AdapterException(StartFailureReason.INTEGRATED_VERSION_BELOW_MINIMUM)
            }
            return result
        }
    }
}
