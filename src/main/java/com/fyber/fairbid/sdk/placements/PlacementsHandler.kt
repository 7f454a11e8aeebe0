/*
 * Keeps the current placement map, derives cached lookups of network models from it, and tracks
 * one placement-request future per ad type and placement id. setPlacements replaces the map,
 * clears both derived caches and notifies listeners, so the flattened and name-grouped model lists
 * are rebuilt on their next read. startPlacementRequest resolves the placement and ad unit,
 * optionally attaches a shared exchange fallback and starts a PlacementRequest. For non-banner
 * types it runs discardStaleFill on completion, so the newest completed request takes the cached
 * slot. Callers then read or prune those futures through the audit-result and removal methods.
 */
package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.AnalyticsDataHolder
import com.fyber.fairbid.AnalyticsEventType
import com.fyber.fairbid.EventDispatchHelper
import com.fyber.fairbid.ExchangeFallback
import com.fyber.fairbid.ExchangeFallbackRequest
import com.fyber.fairbid.FallbackListener
import com.fyber.fairbid.IdUtils
import com.fyber.fairbid.ImpressionsStore
import com.fyber.fairbid.MediationComponents
import com.fyber.fairbid.MediationEventReporter
import com.fyber.fairbid.OdtRequestSender
import com.fyber.fairbid.OnRequestStartedCallback
import com.fyber.fairbid.PlacementRequest
import com.fyber.fairbid.PlacementRequestResult
import com.fyber.fairbid.PlacementsHandlerObserver
import com.fyber.fairbid.PrivacyConsentHandler
import com.fyber.fairbid.ProgrammaticNetworkInfoRetriever
import com.fyber.fairbid.TimestampedCache
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.TrackingIdUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class PlacementsHandler(
    private val mediationConfig: MediationConfig,
    private val impressionsStore: ImpressionsStore,
    private val executorService: ScheduledExecutorService,
    private val analyticsReporter: MediationEventReporter,
    private val clockHelper: Utils.ClockHelper,
    private val fullscreenAdCloseTimestampTracker: TimestampedCache,
    private val idUtils: IdUtils,
    private val trackingIDsUtils: TrackingIdUtils,
    private val privacyHandler: PrivacyConsentHandler,
    private val screenUtils: ScreenUtils,
    private val fetchResultFactory: FetchResult.Factory,
    private val exchangeFallbackHandler: MediationComponents,
    private val programmaticNetworkInfoRetriever: ProgrammaticNetworkInfoRetriever,
    private val odtHandler: OdtRequestSender,
    private val analyticsDataHolder: AnalyticsDataHolder,
    private val user: IUser,
    private val placementIdProvider: FetchCacheKeyPlacementIdProvider
) : IPlacementsHandler {

    /**
     * Flattened network models of all placements; null means stale, so the next allNetworkModels
     * read rebuilds it, and setPlacements resets it.
     */
    private var allNetworkModelsCache: List<NetworkModel>? = null
    /**
     * The same models grouped by name, built on demand from allNetworkModels and reset together
     * with it.
     */
    private var networkModelsByNameCache: Map<String, List<NetworkModel>>? = null
    /**
     * One request future per (ad type, placement id). discardStaleFill replaces an entry, and
     * removeCachedPlacement or removeInvalidatedFills drops it.
     */
    private val auditResultsByKey = ConcurrentHashMap<Pair<AdType, Int>, SettableFuture<PlacementRequestResult>>()

    override fun addPlacementsListener(
        executor: ExecutorService,
        listener: EventStream.EventListener<IPlacementsHandler.PlacementChangeEvent>
    ) {
        placementChangeStream.addListener(listener, executor)
    }

    /**
     * Built once per placement map from every ad unit of every placement, in order, so a model
     * listed in two ad units appears twice. Example: ad units holding [a, b] and [c] give [a, b,
     * c].
     */
    override val allNetworkModels: List<NetworkModel>
        get() = allNetworkModelsCache ?: placements
            .values
            .map {
                mutableListOf<NetworkModel>().apply {
                    it.adUnits.forEach { adUnit ->
                        addAll(adUnit.networkModels)
                    }
                }
            }
            .flatten()
            .also {
                allNetworkModelsCache = it
            }

    /**
     * The arguments come in as (placementId, adType), but the map key is the pair (adType,
     * placementId).
     */
    override fun getAuditResultFuture(placementId: Int, adType: AdType): SettableFuture<PlacementRequestResult>? {
        return auditResultsByKey[Pair(adType, placementId)]
    }

    /**
     * Never waits: it returns null unless the config is loaded, a future exists for the key and
     * that future has already completed.
     */
    override fun getAuditResultImmediately(adType: AdType, placementId: Int): PlacementRequestResult? {

        if (!mediationConfig.isLoaded()) {
            Logger.debug("$TAG - getAuditResultImmediately ($adType, $placementId) - the config is still being requested, not available")
            return null
        }

        val future = getAuditResultFuture(placementId, adType)

        if (future == null) {
            Logger.debug("$TAG - getAuditResultImmediately ($adType, $placementId) - the placement $placementId must be fetched first")
            return null
        }

        if (!future.isDone) {
            Logger.debug("$TAG - getAuditResultImmediately ($adType, $placementId) - waterfall auditing is not completed yet")
            return null
        }

        return try {
            future.get()
        } catch (exception: Exception) {
            // Some exception was thrown, so the result can't be considered available
            Logger.debug("$TAG - getAuditResultImmediately ($adType, $placementId) - exception getting audit result, not available")
            null
        }
    }

    /**
     * Each name's list keeps the order of allNetworkModels, so isInstanceProgrammatic checks the
     * earliest matching instance.
     */
    override fun getNetworkModelsByName(): Map<String, List<NetworkModel>> {
        return networkModelsByNameCache ?: allNetworkModels
            .groupBy { it.name }
            .also {
                networkModelsByNameCache = it
            }
    }

    /**
     * Never returns null. An unknown id yields Placement.DUMMY_PLACEMENT, and
     * startPlacementRequest checks for it to skip the exchange fallback.
     */
    override fun getPlacementForId(placementId: Int): Placement {
        val placement = placements[placementId]
        if (placement == null) {
            Logger.debug("Could not find placement with id \"$placementId\"")
            return Placement.DUMMY_PLACEMENT
        }
        return placement
    }

    /**
     * Returns false when the name is unknown or no model has that instance id. Otherwise only the
     * first match decides, and later duplicates are ignored.
     */
    override fun isInstanceProgrammatic(networkModelName: String, instanceId: String): Boolean {
        return getNetworkModelsByName()[networkModelName]?.firstOrNull { it.instanceId == instanceId }?.isProgrammatic()
            ?: false
    }

    override fun removeCachedPlacement(placementId: Int, adType: AdType): SettableFuture<PlacementRequestResult>? =
        auditResultsByKey.remove(Pair(adType, placementId))

    /**
     * Returns the ids whose completed fills are no longer ready on their adapter, after removing
     * their futures.
     */
    override fun removeInvalidatedFills(adType: AdType): Set<Int> {
        val invalidatedPlacements = mutableSetOf<Int>()
        // filter copies the matching entries into a new map, so removing from auditResultsByKey
        // inside forEach does not disturb the iteration.
        auditResultsByKey
            .filter {
                it.key.first == adType
            }
            .forEach { (key, value) ->

                if (value.isDone) {
                    // Pending futures are skipped rather than awaited, and get() does not block
                    // because isDone was checked first.
                    try {
                        val result = value.get()
                        // A result without a network result has no fill to check, so its future
                        // stays cached.
                        val networkResult = result.networkResult ?: return@forEach

                        val networkAdapter = networkResult.networkAdapter
                        val networkModel = networkResult.networkModel
                        val resultAdType = result.placement.adType

                        // A missing adapter counts as not ready, so that fill is invalidated too.
                        val isInstanceReady = networkAdapter?.isReady(
                            networkModel.adType,
                            networkModel.instanceId,
                            placementIdProvider.placementIdForSharedInstances(networkModel, result.placement.id)
                        ) ?: false

                        if (!isInstanceReady) {
                            val placementId = result.placement.id
                            // The removal key comes from the stored result's placement, not from
                            // the map key being iterated.
                            removeCachedPlacement(placementId, resultAdType)
                            invalidatedPlacements.add(placementId)
                        }
                    } catch (e: ExecutionException) {
                        // A future that failed stays in the map and is not counted as invalidated.
                        Logger.debug("There was an issue retrieving this audit result: AdType: %s - placement id: %s", adType, key.second)
                    } catch (e: InterruptedException) {
                        Logger.debug("There was an issue retrieving this audit result: AdType: %s - placement id: %s", adType, key.second)
                    }
                }
            }
        return invalidatedPlacements
    }

    override fun removePlacementsListener(listener: EventStream.EventListener<IPlacementsHandler.PlacementChangeEvent>) {
        placementChangeStream.removeListener(listener)
    }

    /**
     * The caches are cleared before the event is sent, so listeners that read the model lookups
     * see the new map.
     */
    override fun setPlacements(placements: Map<Int, Placement>, isCachedResponse: Boolean) {
        this.placements = placements
        allNetworkModelsCache = null
        networkModelsByNameCache = null
        placementChangeStream.sendEvent(IPlacementsHandler.PlacementChangeEvent(this.placements, isCachedResponse))
    }

    override fun startPlacementRequest(
        placementId: Int,
        adType: AdType,
        mediationRequest: MediationRequest,
        userSessionTracker: UserSessionTracker,
        adapterPool: AdapterPool,
        callback: OnRequestStartedCallback
    ): SettableFuture<PlacementRequestResult> {

        val placement = getPlacementForId(placementId)
        // An ad unit id of zero or less, or one the placement lacks, falls back to the placement's
        // default ad unit.
        val adUnit = mediationRequest.adUnitId.takeIf { it > 0 }?.let { placement.getAdUnitWithId(it) }
            ?: placement.defaultAdUnit

        // The key under which this request competes for the cached slot. It uses the requested
        // adType, while the fallback key uses placement.adType.
        val past = Pair(adType, placementId)
        // Banners, the dummy placement, test-suite requests and placements that cannot fall back
        // get MediationComponents.NONE instead.
        val exchangeFallback: ExchangeFallback =
            if (placement.adType != AdType.BANNER && placement != Placement.DUMMY_PLACEMENT && !mediationRequest.isTestSuiteRequest && placement.canFallbackToExchange()) {
                val fallbackKey = Pair(placement.adType, placement.id)
                // One fallback is shared per (ad type, placement id). An existing one is reused;
                // otherwise a new one is registered with a FallbackListener bound to the same key.
                exchangeFallbackHandler.exchangeFallbacks[fallbackKey] ?: ExchangeFallbackRequest(
                    placement,
                    adUnit,
                    exchangeFallbackHandler.mediationConfig,
                    mediationRequest,
                    exchangeFallbackHandler.clockHelper,
                    exchangeFallbackHandler.analyticsReporter,
                    exchangeFallbackHandler.adapterPool,
                    exchangeFallbackHandler.executorService,
                    exchangeFallbackHandler.idUtils,
                    exchangeFallbackHandler.trackingIDsUtils,
                    exchangeFallbackHandler.privacyHandler,
                    exchangeFallbackHandler.screenUtils,
                    userSessionTracker,
                    exchangeFallbackHandler.fetchResultFactory,
                    exchangeFallbackHandler.expirationTracker,
                    exchangeFallbackHandler.odtHandler,
                    exchangeFallbackHandler.analyticsDataHolder,
                    exchangeFallbackHandler.user
                ).also { fallbackRequest ->
                    exchangeFallbackHandler.exchangeFallbacks[fallbackKey] = fallbackRequest
                    fallbackRequest.listeners.add(FallbackListener(exchangeFallbackHandler, fallbackKey))
                }
            } else {
                MediationComponents.NONE
            }

        val placementRequestFuture = PlacementRequest(
            placement,
            adUnit,
            mediationConfig,
            mediationRequest,
            clockHelper,
            analyticsReporter,
            adapterPool,
            impressionsStore,
            executorService,
            fullscreenAdCloseTimestampTracker,
            idUtils,
            trackingIDsUtils,
            privacyHandler,
            screenUtils,
            userSessionTracker,
            fetchResultFactory,
            exchangeFallback,
            odtHandler,
            analyticsDataHolder,
            user,
            placementIdProvider
        ).start(
            callback,
            adType,
            this,
            programmaticNetworkInfoRetriever
        )

        // Banner futures never pass through discardStaleFill, so they do not take over the cached
        // slot from here.
        if (adType != AdType.BANNER) {
            placementRequestFuture.addListener({ result: PlacementRequestResult?, throwable: Throwable? ->
                discardStaleFill(placementRequestFuture, this, past, mediationRequest, result, throwable)
            }, executorService)
        }

        return placementRequestFuture
    }

    override fun toString(): String = "PlacementsHandler{placements=$placements}"

    companion object {

        const val TAG = "PlacementsHandler"

        /**
         * Runs when a request future completes and decides whether that future replaces the cached
         * one for its key.
         */
        private fun discardStaleFill(
            future: SettableFuture<PlacementRequestResult>,
            placementsHandler: PlacementsHandler,
            past: Pair<AdType, Int>,
            mediationRequest: MediationRequest,
            result: PlacementRequestResult?,
            throwable: Throwable?
        ) {
            // Nothing happens if this future already holds the slot, or if a fallback fill
            // replacer finished without a successful fetch.
            if (
                future != placementsHandler.auditResultsByKey[past]
                && (!mediationRequest.isFallbackFillReplacer || result?.hasSuccessfulFetch() == true)
            ) {
                // A fallback fill replacer only replaces the cached request when it got a fill
                placementsHandler.auditResultsByKey.remove(past)?.let {
                    // The previous future is read only if it has completed; a pending or failed
                    // one is dropped without a report.
                    val previousResult = if (it.isDone) {
                        try {
                            it.get()
                        } catch (e: Exception) {
                            Logger.debug("Unexpected problem happened - $e")
                            null
                        }
                    } else {
                        null
                    }

                    // Only a previous successful fetch is reported as FILL_DISCARDED. Example:
                    // cached A holds a fill and B completes with a result, so A is removed and
                    // reported, and B is stored.
                    previousResult?.let { discarded ->
                        if (discarded.hasSuccessfulFetch()) {
                            val reporter = placementsHandler.analyticsReporter
                            // age is the current clock time minus the discarded result's
                            // expiryOffset; for example, 5000 - 2000 gives 3000.
                            val age = reporter.clockHelper.getCurrentTimeMillis() - discarded.expiryOffset
                            val event = reporter.addPlacementInfo(
                                reporter.eventFactory.createEvent(AnalyticsEventType.FILL_DISCARDED),
                                discarded.placement.adType,
                                discarded.placement.id
                            )
                            MediationEventReporter.addRequestResultInfo(event, discarded)
                            event.extraParams["age"] = age
                            // The fallback details are added only when the discarded result
                            // carries fallback info.
                            discarded.fallbackInfo?.let { fallbackInfo ->
                                event.extraParams["fallback"] = fallbackInfo.isFallback
                                event.extraParams["fallback_name"] = fallbackInfo.fallbackName
                                event.extraParams["fallback_reason"] = fallbackInfo.fallbackReason?.name
                            }
                            event.commonData = reporter.commonDataProvider.provide()
                            EventDispatchHelper.dispatch(reporter.eventSender, event, "event", event, false)
                        }
                    }
                }
                // If the result is null because the future failed, the old entry is still removed
                // but nothing replaces it, so the key is left empty.
                result?.let { placementsHandler.auditResultsByKey[past] = future }
            }
        }
    }

    /**
     * Initialized in textual order during construction, so it exists before the placements
     * delegate below is created.
     */
    private val placementChangeStream: EventStream<IPlacementsHandler.PlacementChangeEvent> = EventStream.create()

    /**
     * Only setPlacements assigns this, and every write goes through PlacementsHandlerObserver. The
     * map starts empty.
     */
    override var placements: Map<Int, Placement> by PlacementsHandlerObserver(this, emptyMap())
        private set
}
