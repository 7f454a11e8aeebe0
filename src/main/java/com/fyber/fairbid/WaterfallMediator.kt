/*
 * Runs an ad-network waterfall for one placement and fetches its networks one entry at a time. The
 * init block wraps each network model in an entry with a pooled adapter and routes every change to
 * that entry's result into onEntryResult. A fetch passes the gates in fetchEntry, then
 * fetchWithAdapter starts the adapter request and attaches a result listener and a per-network
 * timeout, both on the executor. After a failure, onEntryResult takes the next entry from the
 * shared iterator. A fill, an exhausted list or the audit timeout from scheduleAuditTimeout ends
 * the audit through finishAudit. The shared auditStopped flag makes the stop happen once and turns
 * later results into late results.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.toErrorMessage
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class WaterfallMediator(
        val placement: Placement,
        networks: List<NetworkModel>,
        val adapterPool: AdapterPool,
        val timeoutMs: Int,
        val executor: ScheduledExecutorService,
        val impressionsStore: ImpressionsStore,
        val clockHelper: Utils.ClockHelper,
        val analyticsReporter: AnalyticsReporter2,
        val fetchResultFactory: FetchResult.Factory,
        val screenUtils: ScreenUtils,
        val mediationRequest: MediationRequest,
        val placementIdProvider: FetchCacheKeyPlacementIdProvider,
) {

    /**
     * Completed by finishAudit with one built result per entry; the isDone check there keeps a
     * second call from setting it again.
     */
    val resultFuture = SettableFuture.create<WaterfallResults>()
    /**
     * Set by the first fill, by the audit timeout or by finishAudit; once true, onEntryResult
     * ignores result changes and onFetchResult keeps non-forced results as lateResult.
     */
    val auditStopped = AtomicBoolean(false)
    /**
     * One entry per network model, in the order the networks were given, which is the waterfall
     * order.
     */
    val entries: List<WaterfallEntry>
    /**
     * Shared cursor over entries; onEntryResult calls next() on it after a failed entry, so every
     * entry is handed out at most once.
     */
    val entryIterator: Iterator<WaterfallEntry>
    /**
     * Computed once in init, before any fetch, so it reflects only the initial results; when it is
     * true, onEntryResult never advances to another entry.
     */
    val hasSuccessfulEntry:Boolean

    init {
        // All entries start from the same "not yet requested" result instance
        val failedFetchResult = fetchResultFactory.getFailedFetchResult(FetchFailure(RequestFailure.NOT_YET_REQUESTED, "Not yet requested"))
        entries = networks.map {
            // The lookup holds the pool's monitor, so it is serialized with any other code that
            // locks the same pool; the adapter may be null and is still stored, and fetchEntry
            // rejects it later.
            val adapter = synchronized(adapterPool) {
                adapterPool.getAdapter(it.name, true)
            }

            WaterfallEntry(
                adapter,
                it,
                failedFetchResult,
                fetchResultFactory
            )
        }
        // Callbacks are attached only after the list exists, so each closure captures its own
        // entry; every transition (from, to) of an entry's result then reaches onEntryResult.
        entries.forEach { entry ->
            entry.callback = { from, to ->
                onEntryResult(this, entry, from, to)
            }
        }
        entryIterator = entries.iterator()
        hasSuccessfulEntry = entries.any { it.fetchResult.isSuccess }
    }

    /**
     * Checks one entry against three gates in order: adapter started, network not capped and ad
     * type supported. A rejection applies a failure result to the entry, which fires onEntryResult
     * through its callback. It also reports analytics and posts a state event, then returns
     * without calling the adapter.
     */
    fun fetchEntry(
            entry: WaterfallEntry,
            forceRefresh: Boolean
    ) {

        entry.networkModel.let { networkModel ->
            postEntryStateEvent(entry, FetchStatus.REQUESTING)

            val networkName = networkModel.name

            Logger.debug("Waterfall - checking entry: $networkName")

            val adapter = entry.adapter

            // An adapter whose start future is still pending passes this gate; only a null
            // adapter, or a finished start that yields false (getOrDefault falls back to false),
            // is rejected.
            if (adapter == null ||
                (adapter.adapterStarted.isDone && !FutureUtils.getOrDefault(adapter.adapterStarted, false))
            ) {
                Logger.debug("Waterfall - $networkName - Rejected, adapter failed to start")

                val fetchResult = fetchResultFactory.adapterNotStarted
                entry.applyResult(fetchResult)

                val failureReason = adapterPool.failureReasons.getOrUnknown(networkName)
                analyticsReporter.trackTpnFetchAdapterNotStarted(
                    mediationRequest,
                    networkModel,
                    failureReason
                )

                postEntryStateEvent(entry, FetchStatus.ADAPTER_ERROR)
                return
            }

            // Capping is judged against the impressions store; a capped network gets the factory's
            // capped result and a TPN_FETCH_CAPPED event instead of a fetch.
            if(networkModel.isCapped(impressionsStore)) {
                Logger.debug("Waterfall - $networkName - Ad fetch not allowed for network: \"$networkName\"")

                entry.applyResult(
                    fetchResultFactory.capped
                )

                // Report the capped fetch
                val reporter = analyticsReporter as AnalyticsReporterImpl
                val event = reporter.withAdTypeAndPlacement(
                    reporter.eventFactory.createEvent(AnalyticsEventType.TPN_FETCH_CAPPED),
                    mediationRequest.adType,
                    mediationRequest.placementId
                )
                event.networkData = AnalyticsReporterImpl.networkData(entry.networkModel)
                event.requestData = AnalyticsReporterImpl.requestData(mediationRequest)
                event.commonData = reporter.commonDataProvider.get()
                AnalyticsEventSender.send(reporter.eventSender, event, "event", event, false)

                postEntryStateEvent(entry, FetchStatus.CAPPED)
                return
            }

            // Options carry the request and session ids so the adapter's result can be tied to
            // this mediation request; banner options are attached only for the BANNER ad type.
            val fetchOptions = FetchOptionsBuilder(
                networkName,
                placement.adType,
                screenUtils
            ).apply {
                instanceId = networkModel.instanceId
                this.placement = this@WaterfallMediator.placement
                adRequestId = mediationRequest.requestId
                mediationSessionId = mediationRequest.mediationSessionId
                // A missing "is_hybrid_setup" extra counts as false.
                isHybridSetup = entry.networkModel.extras.get("is_hybrid_setup", false)
                if (this@WaterfallMediator.placement.adType == Constants.AdType.BANNER) {
                    internalBannerOptions = mediationRequest.internalBannerOptions
                }
            }.let { FetchOptions(it) }

            // The adapter decides support from the full options, not only the ad type, so a known
            // ad type can still be refused.
            if (!adapter.isFetchSupported(fetchOptions)) {
                val adType = getAdTypeName(fetchOptions)
                val message = "The ${adapter.marketingName} adapter does not support $adType yet."

                Logger.debug("Waterfall - $networkName does not support $adType yet.")

                entry.applyResult(
                    fetchResultFactory.getFailedFetchResult(
                        FetchFailure(RequestFailure.UNSUPPORTED_AD_TYPE, message)
                    )
                )

                analyticsReporter.trackTpnFetchUnsupportedAdType(
                    mediationRequest,
                    networkModel,
                    message = if (fetchOptions.adType in adapter.allAdTypeCapabilities) {
                        "Unsupported banner size"
                    } else {
                        "Unsupported ad type"
                    }
                )
                postEntryStateEvent(entry, FetchStatus.UNSUPPORTED_AD_TYPE)
                return
            }

            fetchWithAdapter(
                entry,
                adapter,
                fetchOptions,
                forceRefresh
            )

        }
    }

    /**
     * Starts the adapter fetch and records the request on the entry. The outcome reaches
     * onFetchResult through a listener on the executor. A separate timeout, skipped for
     * force-refresh requests, may first mark the entry as timed out.
     */
    fun fetchWithAdapter(
            entry: WaterfallEntry,
            adapter: NetworkAdapter,
            fetchOptions: FetchOptions,
            forceRefresh: Boolean
    ) {
        val networkModel = entry.networkModel

        analyticsReporter.trackTpnFetchAttempt(networkModel, mediationRequest)

        val fetchRequest = adapter.fetch(fetchOptions)

        // Stored so onFetchResult, finishAudit and onAuditTimeout can read its start time and
        // forceRefresh flag.
        entry.fetchRequest = fetchRequest

        val fetchResultFuture = fetchRequest.fetchResultFuture

        // The caller's forceRefresh is passed only to onFetchResult, where it decides whether the
        // audit-stopped check applies; the adapter's own flag is read separately below.
        fetchResultFuture.addListener({ fetchResult, throwable ->
            onFetchResult(
                forceRefresh,
                entry,
                fetchRequest,
                fetchResult,
                throwable
            )
        }, executor)

        // When the adapter reports a force refresh that has not completed yet, the entry is marked
        // timed out at once and no per-network timer is set; the listener above can still apply
        // the real result later.
        if (fetchRequest.forceRefresh) {
            if (!fetchResultFuture.isDone) {
                val result = fetchResultFactory.timeout
                entry.applyResult(result)
            }
            return
        }

        // The timeout length comes from the network model in seconds; onFetchTimeout acts only
        // when the wrapped future failed with a timeout, not on a normal result.
        FutureUtils.withTimeout(
            fetchResultFuture,
            executor,
            networkModel.timeoutSeconds().toLong(),
            TimeUnit.SECONDS
        ).addListener({ fetchResult, throwable ->
            onFetchTimeout(
                entry,
                this,
                fetchResult,
                throwable
            )
        }, executor)

    }

    /**
     * Applies a finished fetch to its entry and reports the outcome once, and only when
     * applyResult reports that it took the result.
     */
    fun onFetchResult(
            forceRefresh: Boolean,
            entry: WaterfallEntry,
            fetchRequest: FetchRequest,
            fetchResult: FetchResult?,
            throwable: Throwable?
    ) {

        // After the audit has stopped, a normal fetch's result is only parked as lateResult and
        // nothing is reported; forced fetches started by the audit timeout skip this check.
        if (!forceRefresh && auditStopped.get()) {
            entry.lateResult = fetchResult

            val networkModel = entry.networkModel

            Logger.debug(
                "Waterfall - we received a result for ${networkModel.let {
                    "[${it.name} - ${it.instanceId}]"
                }} after the audit has been finished, keeping it for the late fill checks..."
            )

            return
        }

        // A null result becomes an UNKNOWN failure whose message prefers the throwable's cause,
        // then the throwable, then a fixed text.
        val result = fetchResult ?: fetchResultFactory.getFailedFetchResult(
            FetchFailure(
                RequestFailure.UNKNOWN,
                if (throwable != null) {
                    val cause = throwable.cause
                    if (cause != null) cause.localizedMessage else throwable.localizedMessage
                } else {
                    "Unknown issue happened"
                }
            )
        )

        val now = clockHelper.currentTimeMillis

        // Without a recorded request the start time counts as 0, so the elapsed time becomes the
        // whole clock value; with a start of 7 500 and now at 10 000 it is 2 500 ms.
        val fetchTimeMillis = entry.fetchRequest?.startTimeMillis ?: 0L
        val currentTimeSinceFetch = now - fetchTimeMillis
        // Measures how long ago the result itself was produced, using the result's own time stamp.
        val currentTimeSinceResult = now - result.time

        if (entry.applyResult(result)) {
            val networkModel = entry.networkModel
            val failure = result.fetchFailure
            if (failure != null) {
                when (failure.errorType) {
                    RequestFailure.ADAPTER_NOT_STARTED -> {
                        val failureReason = adapterPool.failureReasons.getOrUnknown(networkModel.name)
                        analyticsReporter.trackTpnFetchAdapterNotStarted(
                            mediationRequest,
                            networkModel,
                            failureReason
                        )
                    }
                    RequestFailure.SKIPPED_NO_ACTIVITY,
                    RequestFailure.SKIPPED_TMN_CONSTRAINTS -> {
                        analyticsReporter.trackTpnFetchSkipped(
                            mediationRequest,
                            networkModel,
                            failure.errorType.toErrorMessage() ?: ""
                        )
                    }
                    // Canceled fetches are not reported; any other failure counts as a no-fill,
                    // and its message is attached only when the error type is something other than
                    // NO_FILL.
                    RequestFailure.CANCELED -> Unit
                    else -> analyticsReporter.trackTpnFetchNoFill(
                        mediationRequest,
                        networkModel,
                        currentTimeSinceFetch,
                        fetchRequest.forceRefresh,
                        currentTimeSinceResult,
                        errorMessage = failure.message.takeIf { failure.errorType != RequestFailure.NO_FILL }
                    )
                }
            } else {
                analyticsReporter.trackTpnFetchFill(
                    mediationRequest,
                    networkModel,
                    currentTimeSinceFetch,
                    fetchRequest.forceRefresh,
                    currentTimeSinceResult
                )
            }
        }

    }

    /**
     * auditWaitSeconds is whole seconds from integer division and is used only in the timeout log;
     * 2 500 ms gives 2. The delay itself uses the full millisecond value.
     */
    fun scheduleAuditTimeout() {
        val auditWaitSeconds = timeoutMs / 1000L
        Logger.debug("Waterfall - Setting audit timeout for $timeoutMs ms")
        executor.schedule(
            { onAuditTimeout(this, auditWaitSeconds) },
            timeoutMs.toLong(),
            TimeUnit.MILLISECONDS
        )
    }

    /**
     * Lists every entry's own text followed by a newline and tab, or a single "None" line when
     * there are no entries.
     */
    override fun toString() = buildString {
        append("\nWaterfall Mediation Networks:\n")
        if (entries.isEmpty()) {
            append("\t+-- ")
            append("None")
        } else {
            entries.forEach {
                append(it.toString())
                append("\n\t")
            }
        }
    }

    /**
     * Posts code 17 with the placement id and the auction outcome, only when the event bus has a
     * receiver for that code.
     */
    fun postAuctionEvent(auctionResult: AuctionResult2) {
        if (EventBus.hasReceivers(17)) {
            EventBus.eventBusMainThread.let {
                val message = it.obtainMessage(17)

                message.arg1 = placement.id
                message.obj = auctionResult

                it.sendMessage(message)
            }
        }
    }

    /**
     * Stops the audit and, if the result is not set yet, builds one result per entry in waterfall
     * order and completes resultFuture.
     */
    fun finishAudit() {
        auditStopped.set(true)

        if (!resultFuture.isDone) {
            val results = entries.map {
                val fetchFailure = it.fetchResult.fetchFailure
                // Timeouts are reported here, at the end of the audit, with the time elapsed since
                // that entry's request started; a missing request gives a start of 0 and a false
                // force-refresh flag.
                if (fetchFailure != null && fetchFailure.errorType == RequestFailure.TIMEOUT) {
                    val currentTime = clockHelper.currentTimeMillis
                    val requestStartTime =
                        it.fetchRequest?.startTimeMillis ?: 0L
                    val currentTimeSinceFetch = currentTime - requestStartTime
                    val isForceRefresh = it.fetchRequest?.forceRefresh ?: false
                    analyticsReporter.trackTpnFetchTimeout(
                        mediationRequest,
                        it.networkModel,
                        currentTimeSinceFetch,
                        isForceRefresh
                    )
                }

                it.buildResult(mediationRequest, false)
            }
            resultFuture.set(WaterfallResults(results, entries))
        }
    }

    companion object {
        /**
         * Posts code 16 with the entry's status and network identifiers, only when the event bus
         * has a receiver for that code.
         */
        fun postEntryStateEvent(entry: WaterfallEntry, status: FetchStatus) {
            if (EventBus.hasReceivers(16)) {
                EventBus.eventBusMainThread.let {
                    val networkModel = entry.networkModel
                    val message = it.obtainMessage(16)
                    message.obj = WaterfallNetworkInfo(
                        status,
                        networkModel.canonicalName,
                        networkModel.name,
                        networkModel.instanceId
                    )
                    it.sendMessage(message)
                }
            }
        }

        /**
         * Runs when the audit delay expires. It wins the stop only if the result is not set and
         * auditStopped was still false. It can start a forced fetch on at most one
         * not-yet-requested entry, then times out and cancels the others and finishes with
         * TIMEOUT.
         */
        fun onAuditTimeout(
            mediator: WaterfallMediator,
            auditWaitSeconds: Long
        ) {
            val resultFuture = mediator.resultFuture
            if (resultFuture.isDone) return
            // compareAndSet lets only one of the timeout and the first fill stop the audit; the
            // loser returns here.
            if (!mediator.auditStopped.compareAndSet(false, true)) return

            Logger.debug("Waterfall - Time to auction of $auditWaitSeconds seconds has expired.")

            val entries = mediator.entries

            // Limits the timeout path to one forced fetch; later entries go straight to
            // cancellation.
            var fetchStarted = false

            entries.forEach { entry ->

                if (!fetchStarted) {
                    val requestStartTime = entry.fetchRequest?.startTimeMillis ?: 0L
                    // A start time of 0 (or no request) means the entry was never fetched, so it
                    // is a candidate for the forced fetch.
                    if (requestStartTime == 0L) {
                        val adapter = entry.adapter
                        if (adapter != null) {

                            entry.networkModel.let { networkModel ->
                                if (!networkModel.isCapped(mediator.impressionsStore) &&
                                    adapter.isReady(
                                        networkModel.canonicalName,
                                        networkModel.instanceId,
                                        mediator.placementIdProvider.placementIdForSharedInstances(
                                            networkModel,
                                            mediator.placement
                                        )
                                    )
                                ) {
                                    // auditStopped is already true, so forceRefresh = true is what
                                    // lets onFetchResult still apply this fetch's result to the
                                    // entry.
                                    mediator.fetchEntry(
                                        entry, forceRefresh = true
                                    )
                                    fetchStarted = true
                                    // Skips the timeout and cancel steps for the entry that was
                                    // just sent for a forced fetch.
                                    return@forEach
                                }
                            }

                        }
                    }
                }

                // Every other entry, including ones that already finished or were never reached,
                // is flagged as timed out and cancelled.
                entry.timedOut = true
                entry.cancel("Timeout has been reached")
            }

            mediator.finishAudit()

            mediator.postAuctionEvent(AuctionResult2.TIMEOUT)

        }

        /**
         * Reacts to each change in an entry's result while the audit runs. A success stops the
         * audit, cancels the entries and finishes with FILL. A failure either moves to the next
         * entry or finishes with NO_FILL.
         */
        fun onEntryResult(
                mediator: WaterfallMediator,
                entry: WaterfallEntry,
                from: FetchResult,
                to: FetchResult
        ) {

            // After the stop, result changes (for example from cancel calls) are ignored here.
            if (mediator.auditStopped.get()) return

            if (to.isSuccess) {
                val networkModelName = entry.networkModel.name
                Logger.debug("Waterfall - Got a fill from $networkModelName")

                postEntryStateEvent(entry, FetchStatus.FILL)

                // Only the caller that flips the flag cancels the entries, so the cancel loop runs
                // once even if two fills race.
                if (mediator.auditStopped.compareAndSet(false, true)) {

                    mediator.entries.forEach {

                        val oldResult = it.fetchResult

                        it.cancel("Waterfall audit stopped")
                        
                        // A state event is posted only for entries whose result changed on cancel;
                        // the changed result is expected to carry a failure, which the !! relies
                        // on.
                        if (oldResult != it.fetchResult) {

                            postEntryStateEvent(
                                it,
                                when (it.fetchResult.fetchFailure!!.errorType) {
                                    RequestFailure.TIMEOUT -> FetchStatus.TIMEOUT
                                    RequestFailure.SKIPPED -> FetchStatus.SKIPPED
                                    else -> FetchStatus.NO_FILL
                                }
                            )
                        }

                    }

                }

                mediator.finishAudit()

                mediator.postAuctionEvent(AuctionResult2.FILL)
            } else {
                val resultFetchFailure = entry.fetchResult.fetchFailure
                Logger.debug(
                    "Waterfall - Fetch was not successful for ${entry.networkModel.name}" + " - Reason: $resultFetchFailure"
                )

                val previousFetchFailure = from.fetchFailure
                // A drop from a success back to a failure neither advances the waterfall nor
                // finishes it.
                if (previousFetchFailure == null) {
                    return
                }

                if (resultFetchFailure != null) {
                    postEntryStateEvent(
                        entry,
                        when (resultFetchFailure.errorType) {
                            RequestFailure.TIMEOUT -> FetchStatus.TIMEOUT
                            RequestFailure.SKIPPED -> FetchStatus.SKIPPED
                            else -> FetchStatus.NO_FILL
                        }
                    )
                }

                when {
                    // A timeout transition has already moved the waterfall on, so the real result
                    // arriving afterwards (TIMEOUT to something else) must not advance it a second
                    // time.
                    previousFetchFailure.errorType == RequestFailure.TIMEOUT -> {
                        //Do nothing
                    }
                    // The next entry is fetched only while entries remain, the audit is still
                    // running and no entry started out successful.
                    mediator.entryIterator.hasNext() &&
                            !mediator.auditStopped.get() &&
                            !mediator.hasSuccessfulEntry -> {
                        mediator.fetchEntry(
                            mediator.entryIterator.next(), forceRefresh = false
                        )
                    }
                    else -> {
                        // With nothing left to try, the audit ends with the results gathered so
                        // far and a NO_FILL auction event.
                        Logger.debug("Waterfall - No more networks to fetch in the waterfall")

                        mediator.finishAudit()
                        mediator.postAuctionEvent(AuctionResult2.NO_FILL)
                    }
                }
            }
        }

        /**
         * Applies the factory's timeout result only when the throwable is a timeout; a normal
         * result or other error is left to onFetchResult.
         */
        fun onFetchTimeout(
                entry: WaterfallEntry,
                mediator: WaterfallMediator,
                fetchResult: FetchResult?,
                throwable: Throwable?
        ) {
            if (FutureUtils.isTimeout(throwable)) {
                val result = mediator.fetchResultFactory.timeout
                entry.applyResult(result)
            }
        }
    }
}
