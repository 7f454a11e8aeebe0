/*
 * Runs test suite fetch and show requests for a single network adapter. updatePlacements sorts the
 * adapter's instances into regular, programmatic marketplace and non-traditional lists, then posts
 * each list to the main-thread event bus. fetch asks the adapter directly for instances in the
 * regular or non-traditional lists. Any other instance waits until the SDK has loaded, then goes
 * through a one-network test auction: startFetch, then onAuctionResult, then onNetworkResult,
 * which all complete the same SettableFuture. show builds a test placement context and hands the
 * display to the adapter.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import org.json.JSONObject

class TestSuiteNetworkController constructor(
    val networkAdapter: NetworkAdapter,
    val sdkConfiguration: SdkConfiguration,
    val placementIdProvider: FetchCacheKeyPlacementIdProvider
) {

    /**
     * Regular waterfall instances. Instances in this list are fetched directly by the adapter
     * instead of through an auction.
     */
    private var instances = emptyList<InstanceMetadata>()
    private var marketplaceInstances = emptyList<InstanceMetadata>()
    /**
     * Null only until the first updatePlacements call. init makes that call, so the non-null
     * assertion in fetch holds once construction finishes.
     */
    private var nonTraditionalInstances: List<InstanceMetadata>? = null
    private var testModeInfo: Pair<*, *>? = null
    private val clockHelper = SdkHolder.sdk.clockHelper
    private val screenUtils = SdkHolder.container.screenUtils.value
    private val executor = SdkHolder.sdk.executor
    /**
     * Cast from the shared ad load coordinator. startFetch uses it to collect programmatic info
     * for the single test network before the auction starts.
     */
    private val waterfallRunner = SdkHolder.container.adLoadCoordinator.value as ProgrammaticNetworkInfoRetriever
    private val placementChangeListener =
        EventStream.EventListener<IPlacementsHandler.PlacementChangeEvent> { event ->
            updatePlacements(event.placements)
        }

    /**
     * Fills the three instance lists from the current placements straight away, so fetch has data
     * to check against.
     */
    init {
        (SdkHolder.container.placementsHandler.value as PlacementsHandler)
            .placements
            .let(this::updatePlacements)
        // Only an adapter that has test mode and is already initialized caches its test mode info
        // and posts it on the main-thread bus as message 8.
        if (networkAdapter.hasTestMode && networkAdapter.isInitialized) {
            testModeInfo = networkAdapter.testModeInfo
            EventBus.eventBusMainThread.run {
                obtainMessage(8).apply {
                    obj = networkAdapter.testModeInfo
                    sendMessage(this)
                }
            }
        }
    }

    fun fetch(
        instanceMetaData: InstanceMetadata,
        options: InternalBannerOptions?
    ): SettableFuture<FetchResult> {
        // Non-banner fetches are logged as a request event. Banner fetches are logged as a show
        // event. Both events carry the network's canonical name and the instance id.
        if (instanceMetaData.adType != Constants.AdType.BANNER) {
            val analyticsReporter = SdkHolder.sdk.testSuiteComponent as AnalyticsReporter
            val event = analyticsReporter.eventFactory
                .createEvent(AnalyticsEventName.TEST_SUITE_REQUEST_FROM_NETWORK_SCREEN)
            event.customData = TestSuiteNetworkData(networkAdapter.canonicalName, instanceMetaData.instanceId)
            EventSendingHelper.send(analyticsReporter.eventSender, event, "event", event, false)
        } else {
            val analyticsReporter = SdkHolder.sdk.testSuiteComponent as AnalyticsReporter
            val event = analyticsReporter.eventFactory
                .createEvent(AnalyticsEventName.TEST_SUITE_SHOW_FROM_NETWORK_SCREEN)
            event.customData = TestSuiteNetworkData(networkAdapter.canonicalName, instanceMetaData.instanceId)
            EventSendingHelper.send(analyticsReporter.eventSender, event, "event", event, false)
        }
        // Membership uses InstanceMetadata equality. Programmatic instances go only into
        // marketplaceInstances, so they always fail this check and take the auction path.
        val isWaterfallEnabledForThisNetwork = instances.contains(instanceMetaData)
                || nonTraditionalInstances!!.contains(instanceMetaData)
        return if (isWaterfallEnabledForThisNetwork) {
            // Direct path: the fetch options carry the network name, ad type, instance id and any
            // banner options. The adapter's own result future is returned as is.
            networkAdapter.fetch(
                FetchOptions(
                    FetchOptionsBuilder(
                        networkAdapter.canonicalName, instanceMetaData.adType, screenUtils
                    ).apply {
                        instanceId = instanceMetaData.instanceId
                        internalBannerOptions = options
                    }
                )
            ).resultFuture
        } else {
            // other instances go through a test auction once the SDK has loaded
            val result = SettableFuture.create<FetchResult>()
            // startFetch runs on the SDK executor only after the mediation state's loaded future
            // completes. The caller gets the still-empty result future at once.
            SdkHolder.sdk.mediationState.loadedFuture.addListener(
                Runnable { startFetch(instanceMetaData, options, result) },
                executor
            )
            result
        }
    }

    /**
     * Builds a mediation request flagged as a test suite request. Both the request time and the
     * completion time of the placement context are set to the current clock, so this show has no
     * real waterfall timing behind it.
     */
    fun show(placementData: InstanceMetadata): AdDisplay {
        val mediationRequest =
            MediationRequest(
                placementData.adType,
                placementData.placement.id
            ).apply { this.setTestSuiteRequest() }
        val wf = PlacementAdContext(
            placement = placementData.placement,
            adUnit = placementData.adUnit,
            mediationRequest = mediationRequest,
            activeAdUnitRequestTime = clockHelper.getCurrentTimeMillis(),
            activeMediationRequestCompletionTime = clockHelper.getCurrentTimeMillis()
        )
        val placementShow = PlacementShow(
            wf,
            clockHelper.getCurrentTimeMillis(),
            clockHelper,
            SdkHolder.sdk.executor,
            placementIdProvider,
            null
        )

        // Only non-banner shows are logged here. Banners already sent their show event from fetch.
        if (placementData.adType != Constants.AdType.BANNER) {
            val analyticsReporter = SdkHolder.sdk.testSuiteComponent as AnalyticsReporter
            val event = analyticsReporter.eventFactory
                .createEvent(AnalyticsEventName.TEST_SUITE_SHOW_FROM_NETWORK_SCREEN)
            event.customData = TestSuiteNetworkData(networkAdapter.canonicalName, placementData.instanceId)
            EventSendingHelper.send(analyticsReporter.eventSender, event, "event", event, false)
        }
        // The adapter chooses the placement through placementForSharedInstances, not the raw
        // placement id, so instances shared between placements resolve to one placement.
        return networkAdapter.show(
            placementData.adType,
            placementData.instanceId,
            placementIdProvider.placementForSharedInstances(placementData),
            placementShow
        )
    }

    /**
     * Rebuilds all three lists from scratch on each call. Each network entry of every ad unit in
     * every placement becomes an InstanceMetadata if it belongs to this adapter.
     */
    fun updatePlacements(placements: Map<String, Placement>) {
        val allNetworks = mutableListOf<InstanceMetadata>()
        val marketplace = mutableListOf<InstanceMetadata>()
        val nt = mutableListOf<InstanceMetadata>()
        placements.values
            .forEach { placement ->
                placement.adUnits.forEach { adUnit ->
                    adUnit.networks.filterTo(ArrayList()) {
                        // Joins the canonical name with the string form of the aliases (the text
                        // "null" when configuration is null). A network is kept when its name
                        // occurs anywhere in that joined text and its ad type is known.
                        val name = networkAdapter.canonicalName + networkAdapter.configuration?.aliases
                        name.contains(it.name) && it.adType != Constants.AdType.UNKNOWN
                    }
                        .forEach {
                            val metadata = InstanceMetadata(
                                networkInstanceId = it.name,
                                instanceId = it.instanceId,
                                adType = it.adType,
                                placement = placement,
                                adUnit = adUnit,
                                vcCompletionShowEnabled = it.vcCompletionShowEnabled,
                                fetchParams = it.fetchParams,
                                isSdkTestMode = it.isProgrammatic()
                            )
                            // Programmatic wins over network type. For example, a programmatic
                            // instance on a non-traditional network lands in marketplace, not nt.
                            when {
                                metadata.isSdkTestMode -> marketplace.add(metadata)
                                it.networkType == NetworkType.NON_TRADITIONAL -> nt.add(metadata)
                                else -> allNetworks.add(metadata)
                            }
                        }
                }
            }
        // The lists are replaced, not merged, so instances whose placements disappeared are
        // dropped.
        instances = allNetworks
        marketplaceInstances = marketplace
        nonTraditionalInstances = nt

        // Posts messages 33, 34 and 35 with the marketing name and copies of the regular,
        // marketplace and non-traditional lists, in that order.
        EventBus.eventBusMainThread.run {
            obtainMessage(33).apply {
                obj = Pair(networkAdapter.marketingName, instances.toList())
                sendMessage(this)
            }

            obtainMessage(34).apply {
                obj = Pair(networkAdapter.marketingName, marketplaceInstances.toList())
                sendMessage(this)
            }

            obtainMessage(35).apply {
                obj = Pair(networkAdapter.marketingName, nonTraditionalInstances?.toList())
                sendMessage(this)
            }
        }
    }

    private fun startFetch(
        instanceMetaData: InstanceMetadata,
        options: InternalBannerOptions?,
        result: SettableFuture<FetchResult>
    ) {
        // A single synthetic programmatic-mediation model for this instance. It has id -1, zero
        // values in all four numeric slots, and a network config parsed from an empty JSON object.
        val networks = listOf(
            NetworkModel(
                networkAdapter.canonicalName,
                -1,
                instanceMetaData.adType,
                NetworkType.PROGRAMMATIC_MEDIATION,
                instanceMetaData.adUnit.rank,
                instanceMetaData.instanceId,
                emptyList(),
                instanceMetaData.fetchParams,
                0.0,
                0.0,
                0.0,
                0.0,
                NetworkConfigParser.parse(JSONObject()),
                0
            )
        )
        // Each test auction gets a fresh request flagged as a test suite request, with a fixed
        // session id and any banner options.
        val mediationRequest = MediationRequest(
            instanceMetaData.adType,
            instanceMetaData.placement.id
        ).apply {
            setTestSuiteRequest()
            setInternalBannerOptions(options)
            if (instanceMetaData.adType == Constants.AdType.BANNER) {
                // Banner requests get a refresh limit from the banner settings'
                // refresh_no_fill_limit, which defaults to 3 when absent.
                setBannerRefreshLimit(
                    SdkHolder.sdk.mediationState.sdkConfiguration.bannerSettings()
                        .get("refresh_no_fill_limit", 3)
                )
            }
            setMediationSessionId("00000000")
        }
        // Programmatic info is gathered for the one-model list only, with 3000L passed as the
        // limit.
        val programmaticInfo = waterfallRunner.retrieve(networks, mediationRequest, 3000L)
        val adUnit = instanceMetaData.adUnit
        // Keeps the ad unit's id, rank, auction data, config and settings, but swaps its network
        // lists for an empty list and the single test model. The auction therefore sees only this
        // instance.
        val testAdUnit = AdUnit(
            adUnit.id,
            adUnit.rank,
            emptyList(),
            networks,
            adUnit.auctionData,
            adUnit.auctionConfig,
            adUnit.options,
            adUnit.properties,
            adUnit.attributes,
            adUnit.settings
        )
        val auctionRunner = AuctionRunner(
            mediationRequest,
            programmaticInfo,
            instanceMetaData.placement,
            testAdUnit,
            SdkHolder.sdk.mediationState.exchangeData,
            SdkHolder.sdk.adapterPool,
            executor,
            clockHelper,
            SdkHolder.container.idUtils.value,
            SdkHolder.sdk.testSuiteComponent,
            false,
            true,
            null,
            SettableFuture.create(),
            SdkHolder.container.responseParser.value
        )
        // Audit record for the auction. Both timestamps are the current time, and the unknown
        // fields are null.
        val auditResult = WaterfallAuditResult(
            instanceMetaData.placement,
            instanceMetaData.adUnit,
            mediationRequest,
            null,
            clockHelper.getCurrentTimeMillis(),
            clockHelper.getCurrentTimeMillis(),
            null,
            null
        )
        // Picks the settings that match the ad type. updatePlacements never produces UNKNOWN
        // instances, so the throw only triggers for metadata built elsewhere.
        val adTypeSettings = when (instanceMetaData.adType) {
            Constants.AdType.BANNER -> sdkConfiguration.bannerSettings()
            Constants.AdType.REWARDED -> sdkConfiguration.rewardedSettings()
            Constants.AdType.INTERSTITIAL -> sdkConfiguration.interstitialSettings()
            Constants.AdType.UNKNOWN -> throw IllegalArgumentException("Should not happen\u2122")
        }
        // The request timeout comes from the ad unit's auction config (default 5). The marketplace
        // is disabled only when the ad type's disable_marketplace setting is true. Privacy is
        // passed as allowed exactly when the privacy state is not restricted.
        val auctionFuture = auctionRunner.start(
            adUnit.auctionData,
            adUnit.auctionConfig.get("auction_request_timeout", 5),
            auditResult,
            adTypeSettings.get("disable_marketplace", false),
            SdkHolder.container.userSessionTracker.value,
            SdkHolder.container.privacyStore.value,
            SdkHolder.container.consentRepository.value,
            !SdkHolder.sdk.privacyState.isRestricted,
            SdkHolder.container.testSuiteSettings.value,
            SdkHolder.container.user.value
        )
        // The auction outcome is handled on the SDK executor. Value and error are both forwarded
        // so onAuctionResult can choose the branch.
        auctionFuture.addListener(
            SettableFuture.Listener<AuctionOutcome> { value, error ->
                onAuctionResult(result, instanceMetaData, mediationRequest, value, error)
            },
            executor
        )
    }

    /**
     * Maps the auction outcome onto the caller's future. An error whose message contains "No fill"
     * becomes a no-fill result, and any other error is set as an exception. A PmnAdAuctionEntry
     * winner is loaded through an AuctionRequest. Any other outcome counts as no fill.
     */
    private fun onAuctionResult(
        result: SettableFuture<FetchResult>,
        wf: InstanceMetadata,
        mediationRequest: MediationRequest,
        value: AuctionOutcome?,
        error: Throwable?
    ) {
        if (error != null) {
            if (error.message?.contains("No fill") == true) {
                result.set(SdkHolder.container.fetchResultFactory.value.noFill)
            } else {
                result.setException(error)
            }
        } else if (value != null) {
            if (value is PmnAdAuctionEntry) {
                // The logger prefixes each line with the ad type and placement name, for example
                // "BANNER - Home - message".
                val auctionLoader = AuctionRequest(
                    placement = wf.placement,
                    adUnit = wf.adUnit,
                    mediationRequest = mediationRequest,
                    adapterPool = SdkHolder.sdk.adapterPool,
                    screenUtils = screenUtils,
                    fetchResultFactory = SdkHolder.container.fetchResultFactory.value,
                    sdk = SdkHolder.sdk.testSuiteComponent,
                    clockHelper = clockHelper,
                    uiThreadExecutor = executor,
                    shouldCheckKeepAdaptersStatus = false,
                    logger = ObjectLogger("Test suite Auction Loader", this) {
                        "${wf.adType} - ${wf.placement.name} - $it"
                    }
                )
                // Loads the winning programmatic entry. onNetworkResult receives the outcome on
                // the executor.
                val auctionResult = auctionLoader.processProgrammaticResponse(value)
                auctionResult.addListener(
                    SettableFuture.Listener<NetworkResult> { networkResult, networkError ->
                        onNetworkResult(result, networkResult, networkError)
                    },
                    executor
                )
            } else {
                result.set(SdkHolder.container.fetchResultFactory.value.noFill)
            }
        }
    }

    /**
     * Uses the same error mapping as onAuctionResult. A fetch result is passed through only when
     * the winning network model is programmatic; any other network result becomes no fill.
     */
    private fun onNetworkResult(
        result: SettableFuture<FetchResult>,
        value: NetworkResult?,
        error: Throwable?
    ) {
        if (error != null) {
            if (error.message?.contains("No fill") == true) {
                result.set(SdkHolder.container.fetchResultFactory.value.noFill)
            } else {
                result.setException(error)
            }
        } else if (value != null) {
            if (value.networkModel.isProgrammatic()) {
                result.set(value.fetchResult)
            } else {
                result.set(SdkHolder.container.fetchResultFactory.value.noFill)
            }
        }
    }

}
