/*
 * Turns SDK lifecycle callbacks (mediation start, adapter failures, auction responses, third-party
 * fetches, banner lifecycle, availability checks, shows and loss notifications) into analytics
 * events and hands each one to the blocking event sender. Each tracker follows the same path: the
 * factory creates an event of a fixed type, the auto-requesting flag and base fields may be
 * applied, request parameters, network info, ad headers, privacy state and extras are filled, and
 * the event is dispatched. The extensions applyAutoRequestingFlag and populateEventBase return
 * copies, so later fields must be set on the returned event. The companion object holds the
 * stateless builders these trackers share.
 */
package com.fyber.fairbid

import android.text.TextUtils
import com.fyber.fairbid.ads.LossNotificationReason
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.SdkConfigs
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.TrackingIdUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Holds no mutable state of its own; every call builds a fresh event from the injected
 * collaborators, so trackers can be called independently and in any order, except that
 * trackMediationStart may dispatch later on the I/O executor.
 */
internal class TestSuiteController(
    val eventFactory: EventFactory,
    val privacyParamsFactory: PrivacyConsentMapper,
    val ioExecutorService: ScheduledThreadPoolExecutor,
    val clockHelper: Utils.ClockHelper,
    val screenUtils: ScreenUtils,
    val user: IUser,
    val blockingEventSender: BlockingEventSender,
    val trackingIDsUtils: TrackingIdUtils,
    val fullscreenAdCloseTimestampTracker: TimestampedCache,
    val autoRequestController: Lazy<AutoRequestController>,
    val sdkStartReporter: SdkStartReporter,
    val crashReportUtils: CrashReportUtils
) : AnalyticsReporter {
    /**
     * With a null placementShow, createNetworkInfo falls back to the default ad unit's names with
     * an empty instance id, and createAdHeadersInfo yields headers whose fields are all null, so
     * the event is still sent with placeholder data.
     */
    override fun trackBannerHide(mediationRequest: MediationRequest, placementShow: PlacementShow?) {
        val event = eventFactory
            .createEvent(EventType.BANNER_HIDE)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        // Fields are assigned after applyAutoRequestingFlag because that call returns a copy;
        // anything set on the original factory event before it would still be carried over, but
        // anything set on it afterwards would be lost.
        event.requestParams = createRequestParams(mediationRequest)
        event.networkInfo = createNetworkInfo(placementShow?.fallbackNetworkModel)
        event.adHeaders = createAdHeadersInfo(placementShow?.fallbackTimestamp)
        // Every tracker in this class ends with this same dispatch call, passing the event as both
        // the second and the fourth argument.
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Mirrors trackBannerHide field for field except for the event type, so a change to one
     * usually belongs in both.
     */
    override fun trackBannerUnhide(mediationRequest: MediationRequest, placementShow: PlacementShow?) {
        val event = eventFactory
            .createEvent(EventType.BANNER_UNHIDE)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.requestParams = createRequestParams(mediationRequest)
        event.networkInfo = createNetworkInfo(placementShow?.fallbackNetworkModel)
        event.adHeaders = createAdHeadersInfo(placementShow?.fallbackTimestamp)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * No request exists yet at this point, so the event carries only extras: the message and the
     * blocker reason converted to text.
     */
    override fun trackMediationFailedToStart(blockerReason: Int, errorMessage: String) {
        val event = eventFactory.createEvent(EventType.MEDIATION_FAILED_TO_START)
        event.extras.put("error_message", errorMessage)
        event.extras.put("error_code", blockerReason.toString())
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackMediationStart(adapterWrappers: List<*>?, cached: Boolean) {
        // Latency is measured from the tracking start timestamp; for example, a current time of
        // 10_500 ms and a start of 10_000 ms give 500.
        val latency = clockHelper.currentTimeMillis - trackingIDsUtils.startTimestamp.value
        val event = eventFactory.createEvent(EventType.MEDIATION_START)
        event.extras.put("cached", cached)
        event.extras.put("latency", latency)

        // A null or empty adapter list skips the registry wait, and the event is dispatched
        // immediately with no network infos.
        if (!adapterWrappers.isNullOrEmpty()) {
            // the network infos can only be collected once the adapters are ready
            val adapterRegistry = SdkHolder.adapterRegistry
            // The listener runs on ioExecutorService once the registry reports ready, so this
            // method returns before the event is sent, and the captured event is completed on that
            // thread.
            adapterRegistry.ready.addListener({
                event.networkInfos = NetworkReportUtils.createNetworkInfos(adapterWrappers, adapterRegistry, false)
                ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
            }, ioExecutorService)
            return
        }

        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * The failure reason is reported through its network result name, and the network info holds
     * only the name passed in.
     */
    override fun trackAdapterStartFailure(networkName: String, reason: StartFailureReason) {
        val event = eventFactory.createEvent(EventType.ADAPTER_START_FAILURE)
        event.extras.put("error_message", reason.networkResultName)
        event.networkInfo = NetworkNameInfo(networkName)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Unlike trackAuctionResponseError, the latency here comes from the caller rather than being
     * computed from a start timestamp.
     */
    override fun trackAuctionResponseSuccess(
        mediationRequest: MediationRequest,
        adUnit: AdUnit,
        latency: Long,
        statusCode: Int,
        fallback: Boolean
    ) {
        val event = eventFactory
            .createEvent(EventType.AUCTION_RESPONSE_SUCCESS)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.requestParams = createRequestParams(mediationRequest)
        event.networkInfo = AdUnitNetworkInfo(adUnit.networkName)
        // The consent state is read at the time of the call, so it reflects privacy settings as
        // they are when the response is tracked.
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("latency", latency)
        event.extras.put("status_code", statusCode)
        event.extras.put("fallback", fallback)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackAuctionResponseError(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        startTimestamp: Long,
        statusCode: Int,
        errorMessage: String,
        fallback: Boolean
    ) {
        // For example, a clock reading of 2_300 ms and a startTimestamp of 2_000 ms give a latency
        // of 300.
        val latency = clockHelper.currentTimeMillis - startTimestamp
        val event = eventFactory
            .createEvent(EventType.AUCTION_RESPONSE_ERROR)
            .applyAutoRequestingFlag(placement.adType, placement.id)
        event.requestParams = createRequestParams(mediationRequest)
        event.networkInfo = AdUnitNetworkInfo(adUnit.networkName)
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("latency", latency)
        event.extras.put("status_code", statusCode)
        event.extras.put("error_message", errorMessage)
        event.extras.put("fallback", fallback)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Reports only identity data (request, ad unit network and consent) with no extras, since an
     * invalid response carries no status or message to attach.
     */
    override fun trackAuctionInvalidResponseError(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest
    ) {
        val event = eventFactory
            .createEvent(EventType.AUCTION_INVALID_RESPONSE_ERROR)
            .applyAutoRequestingFlag(placement.adType, placement.id)
        event.requestParams = createRequestParams(mediationRequest)
        event.networkInfo = AdUnitNetworkInfo(adUnit.networkName)
        event.privacy = privacyParamsFactory.createConsentState()
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackAuctionPmnResponseFailure(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        errorMessage: String
    ) {
        // With networkModel null, populateEventBase uses the ad unit's network name as network
        // info and takes headers from auctionData; a null auctionData gives all-null headers.
        val event = eventFactory
            .createEvent(EventType.AUCTION_PMN_RESPONSE_FAILURE)
            .applyAutoRequestingFlag(placement.adType, placement.id)
            .populateEventBase(
                networkModel = null,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                auctionData = auctionData
            )
        event.extras.put("error_message", errorMessage)
        // Privacy is set after populateEventBase because that call returns a copy; setting it
        // before would still carry it over, but the order keeps every mutation on the final event.
        event.privacy = privacyParamsFactory.createConsentState()
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackAuctionFallback(
        model: NetworkModel?,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        resultSource: FallbackInfo
    ) {
        val event = eventFactory.createEvent(EventType.AUCTION_FALLBACK)
        // A present model gives full network model info; otherwise only the ad unit's network name
        // is reported.
        event.networkInfo = if (model != null) createNetworkInfo(model) else AdUnitNetworkInfo(adUnit.networkName)
        event.requestParams = createRequestParams(mediationRequest)
        event.privacy = privacyParamsFactory.createConsentState()
        // When model is null the ecpm extra is stored as null rather than omitted.
        event.extras.put("ecpm", model?.ecpm)
        event.extras.put("fallback", resultSource.didFallback)
        event.extras.put("fallback_name", resultSource.affiliateName)
        // A missing fallback reason puts null under fallback_reason.
        event.extras.put("fallback_reason", resultSource.fallbackReason?.fallbackReason)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackAuctionFmpResponseFailure(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        errorMessage: String,
        fallback: Boolean
    ) {
        // Same shape as trackAuctionPmnResponseFailure, with an added fallback flag.
        val event = eventFactory
            .createEvent(EventType.AUCTION_FMP_RESPONSE_FAILURE)
            .applyAutoRequestingFlag(placement.adType, placement.id)
            .populateEventBase(
                networkModel = null,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                auctionData = auctionData
            )
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("error_message", errorMessage)
        event.extras.put("fallback", fallback)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Reports the network model that could not serve the requested ad type, together with the
     * caller's message.
     */
    override fun trackTpnFetchUnsupportedAdType(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        errorMessage: String
    ) {
        val event = eventFactory
            .createEvent(EventType.TPN_FETCH_UNSUPPORTED_AD_TYPE)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.networkInfo = createNetworkInfo(networkModel)
        event.requestParams = createRequestParams(mediationRequest)
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("error_message", errorMessage)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * The async flag records how the token was requested, alongside the measured latency.
     */
    override fun trackBiddingTokenRetrievalFailure(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        latency: Long,
        async: Boolean
    ) {
        val event = eventFactory
            .createEvent(EventType.BIDDING_TOKEN_RETRIEVAL_FAILURE)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.networkInfo = createNetworkInfo(networkModel)
        event.requestParams = createRequestParams(mediationRequest)
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("latency", latency)
        event.extras.put("async", async)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackBannerRefreshUiError(
        mediationRequest: MediationRequest,
        latestNetworkModel: NetworkModel?,
        errorMessage: String
    ) {
        val event = eventFactory
            .createEvent(EventType.BANNER_REFRESH_UI_ERROR)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.requestParams = createRequestParams(mediationRequest)
        event.networkInfo = createNetworkInfo(latestNetworkModel)
        // The refresh interval is read from the request itself, whereas trackBannerRefreshTrigger
        // takes it as a separate, nullable argument.
        event.extras.put("refresh_interval", mediationRequest.bannerRefreshInterval)
        event.extras.put("error_message", errorMessage)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackBannerRefreshTrigger(
        mediationRequest: MediationRequest,
        bannerRefreshInterval: Int?
    ) {
        val event = eventFactory
            .createEvent(EventType.BANNER_REFRESH_TRIGGER)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.requestParams = createRequestParams(mediationRequest)
        // A null interval is stored as a null extra.
        event.extras.put("refresh_interval", bannerRefreshInterval)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Carries only the request parameters and the request's current refresh interval.
     */
    override fun trackBannerRefreshNoFill(mediationRequest: MediationRequest) {
        val event = eventFactory
            .createEvent(EventType.BANNER_REFRESH_NO_FILL)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.requestParams = createRequestParams(mediationRequest)
        event.extras.put("refresh_interval", mediationRequest.bannerRefreshInterval)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Unlike hide and unhide, this tracker applies no auto-requesting flag.
     */
    override fun trackBannerDestroy(
        mediationRequest: MediationRequest,
        placementShow: PlacementShow?
    ) {
        val event = eventFactory.createEvent(EventType.BANNER_DESTROY)
        event.requestParams = createRequestParams(mediationRequest)
        val latestNetworkModel = placementShow?.fallbackNetworkModel
        // With no fallback network model, networkInfo is left unset instead of being filled with
        // the default ad unit's data as in trackBannerHide.
        event.networkInfo = latestNetworkModel?.let { createNetworkInfo(it) }
        // Ad headers are likewise left unset when there is no fallback timestamp.
        event.adHeaders = placementShow?.fallbackTimestamp?.let { createAdHeadersInfo(it) }
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Identical to trackPmnLateLoadError apart from the event type.
     */
    override fun trackPmnLoadError(
        networkModel: NetworkModel,
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        errorMessage: String,
        latency: Long
    ) {
        val event = eventFactory
            .createEvent(EventType.PMN_LOAD_ERROR)
            .applyAutoRequestingFlag(placement.adType, placement.id)
            .populateEventBase(
                networkModel = networkModel,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                auctionData = auctionData
            )
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("latency", latency)
        event.extras.put("error_message", errorMessage)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackPmnLateLoadError(
        networkModel: NetworkModel,
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        errorMessage: String,
        latency: Long
    ) {
        val event = eventFactory
            .createEvent(EventType.PMN_LATE_LOAD_ERROR)
            .applyAutoRequestingFlag(placement.adType, placement.id)
            .populateEventBase(
                networkModel = networkModel,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                auctionData = auctionData
            )
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("latency", latency)
        event.extras.put("error_message", errorMessage)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackPmnLossNotification(
        placementRequestResult: PlacementAdContext,
        lossNotificationReason: LossNotificationReason
    ) {
        val currentTimestamp = clockHelper.currentTimeMillis
        // The cast throws ClassCastException if the context is any other PlacementAdContext
        // implementation, so callers must pass a PlacementRequestResult.
        val result = placementRequestResult as PlacementRequestResult
        val expiryOffset = result.expiryOffset
        val networkResult = result.networkResult

        val event = eventFactory
            .createEvent(EventType.LOSS_NOTIFICATION)
            .applyAutoRequestingFlag(
                adType = result.placement.adType,
                placementId = result.placement.id
            )
        event.requestParams = createRequestParams(result.mediationRequest)
        event.adHeaders = createAdHeadersInfo(result.resolveAdResult())
        event.extras.put("loss_notification", lossNotificationReason)
        // For example, a current time of 60_000 ms and an expiryOffset of 45_000 ms give an age of
        // 15_000; the timestamp is taken before the event is built.
        val timeToShow = currentTimestamp - expiryOffset
        event.extras.put("age", timeToShow)
        // extractEcpm turns a missing result or a price of 0.0 into null.
        event.extras.put("ecpm", extractEcpm(networkResult))
        // Network info comes from the winning network result's model when there is one, otherwise
        // from the result's ad unit type.
        event.networkInfo = if (networkResult != null) {
            createNetworkInfo(networkResult.networkModel)
        } else {
            AdUnitNetworkInfo(result.adUnitType)
        }
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Same shape as trackFmpLateLoadError apart from the event type; no network model is passed,
     * so network info is always the ad unit's name.
     */
    override fun trackFmpLoadError(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        errorMessage: String,
        latency: Long,
        fallback: Boolean
    ) {
        val event = eventFactory
            .createEvent(EventType.FMP_LOAD_ERROR)
            .applyAutoRequestingFlag(placement.adType, placement.id)
            .populateEventBase(
                networkModel = null,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                auctionData = auctionData
            )
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("latency", latency)
        event.extras.put("error_message", errorMessage)
        event.extras.put("fallback", fallback)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackFmpLateLoadError(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        errorMessage: String,
        latency: Long,
        fallback: Boolean
    ) {
        val event = eventFactory
            .createEvent(EventType.FMP_LATE_LOAD_ERROR)
            .applyAutoRequestingFlag(placement.adType, placement.id)
            .populateEventBase(
                networkModel = null,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                auctionData = auctionData
            )
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("latency", latency)
        event.extras.put("error_message", errorMessage)
        event.extras.put("fallback", fallback)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * The attempt carries only identity data: network model, request and consent.
     */
    override fun trackTpnFetchAttempt(networkModel: NetworkModel, mediationRequest: MediationRequest) {
        val event = eventFactory
            .createEvent(EventType.TPN_FETCH_ATTEMPT)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.networkInfo = createNetworkInfo(networkModel)
        event.requestParams = createRequestParams(mediationRequest)
        event.privacy = privacyParamsFactory.createConsentState()
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackTpnFetchFill(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        latency: Long,
        cachedTpnRequest: Boolean,
        cacheAgeDiff: Long
    ) {
        val event = eventFactory
            .createEvent(EventType.TPN_FETCH_FILL)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.networkInfo = createNetworkInfo(networkModel)
        event.requestParams = createRequestParams(mediationRequest)
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("latency", latency)
        event.extras.put("cached", cachedTpnRequest)
        event.extras.put("age", cacheAgeDiff)
        // The ecpm is taken straight from the model, so 0.0 is reported as is, unlike the
        // filtering in extractEcpm.
        event.extras.put("ecpm", networkModel.ecpm)
        // tmn_timeout records the model's current start timeout.
        event.extras.put("tmn_timeout", networkModel.currentStartTimeout)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Shares its fields with trackTpnFetchFill except ecpm, plus an optional error message.
     */
    override fun trackTpnFetchNoFill(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        latency: Long,
        cachedTpnRequest: Boolean,
        cacheAgeDiff: Long,
        noFillError: String?
    ) {
        val event = eventFactory
            .createEvent(EventType.TPN_FETCH_NOFILL)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.networkInfo = createNetworkInfo(networkModel)
        event.requestParams = createRequestParams(mediationRequest)
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("latency", latency)
        event.extras.put("cached", cachedTpnRequest)
        event.extras.put("age", cacheAgeDiff)
        event.extras.put("tmn_timeout", networkModel.currentStartTimeout)
        // A null or empty message leaves error_message out of the extras entirely.
        if (noFillError != null && !TextUtils.isEmpty(noFillError)) {
            event.extras.put("error_message", noFillError)
        }
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Records latency, the model's start timeout and whether the request was cached.
     */
    override fun trackTpnFetchTimeout(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        latency: Long,
        cachedTpnRequest: Boolean
    ) {
        val event = eventFactory
            .createEvent(EventType.TPN_FETCH_TIMEOUT)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.networkInfo = createNetworkInfo(networkModel)
        event.requestParams = createRequestParams(mediationRequest)
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("latency", latency)
        event.extras.put("tmn_timeout", networkModel.currentStartTimeout)
        event.extras.put("cached", cachedTpnRequest)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackTpnFetchAdapterNotStarted(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        reason: StartFailureReason
    ) {
        val event = eventFactory
            .createEvent(EventType.TPN_FETCH_ADAPTER_NOT_STARTED)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.networkInfo = createNetworkInfo(networkModel)
        event.requestParams = createRequestParams(mediationRequest)
        event.privacy = privacyParamsFactory.createConsentState()
        // As in trackAdapterStartFailure, the failure reason is reported by its network result
        // name.
        event.extras.put("error_message", reason.networkResultName)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Like the other third-party fetch trackers, this attaches network info, request params and
     * consent, with the skip reason as error_message.
     */
    override fun trackTpnFetchSkipped(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        errorMessage: String,
    ) {
        val event = eventFactory
            .createEvent(EventType.TPN_FETCH_SKIPPED)
            .applyAutoRequestingFlag(
                adType = mediationRequest.adType,
                placementId = mediationRequest.placementId
            )
        event.networkInfo = createNetworkInfo(networkModel)
        event.requestParams = createRequestParams(mediationRequest)
        event.privacy = privacyParamsFactory.createConsentState()
        event.extras.put("error_message", errorMessage)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * No auto-requesting flag is applied; triggered_by is always the literal impression, and
     * reason is stored as its string form.
     */
    override fun trackSnoopyMissingMetadata(
        placementShow: PlacementShow,
        reason: MissingMetadataException.MissingMetadataReason
    ) {
        val event = eventFactory.createEvent(EventType.SNOOPY_MISSING_METADATA)
        // The cast requires the show's request result to be a PlacementRequestResult, otherwise it
        // throws ClassCastException.
        event.requestParams =
            createRequestParams((placementShow.placementRequestResult as PlacementRequestResult).mediationRequest)
        event.networkInfo = createNetworkInfo(placementShow.fallbackNetworkModel)
        event.adHeaders = createAdHeadersInfo(placementShow.fallbackTimestamp)
        event.extras.put("triggered_by", "impression")
        event.extras.put("reason", reason.toString())
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Works out whether auto-requesting is configured for the placement and, if there is a value
     * to report, returns a copy of the event with it in the extras; the receiver itself is not
     * changed, so callers must use the returned event.
     */
    fun AnalyticsEvent.applyAutoRequestingFlag(
        adType: Constants.AdType,
        placementId: Int
    ): AnalyticsEvent {
        // The Lazy controller is resolved on the first call, not when this class is constructed.
        val value = autoRequestController.value
        val placement = value.getPlacement(placementId)
        // the ad unit's own setting wins over the SDK config for the placement's ad type
        var configValue: Boolean? = placement.defaultAdUnit.autoRequestingEnabled.value
        // Only when the ad unit gives no value is the SDK config consulted, using the auto_request
        // key for the placement's ad type with a null default; before any config is available the
        // value stays null.
        if (configValue == null) {
            configValue = value.sdkConfigHolder.sdkConfigNullable
                ?.let { SdkConfigs.forAdType(it, placement.adType) }
                ?.get("auto_request", null)
        }

        // Banners report the configured value as is, without placement overrides or comparison
        // with the global setting.
        val autoRequestConfig = if (adType == Constants.AdType.BANNER) {
            TriStateUtils.fromOptionalBoolean(configValue)
        } else {
            // The placement override is used only when no config value exists; for example,
            // override true with global true becomes null and nothing is reported, while override
            // false with global true is reported as false.
            val overrideValue = configValue ?: value.placementOverrides.get(placementId)
            // a value equal to the global setting is not reported
            TriStateUtils.fromOptionalBoolean(
                if (overrideValue == value.globalAutoRequestEnabled.get()) null else overrideValue
            )
        }

        // copy() keeps the receiver untouched; the flag is written only onto the returned event.
        val event = copy()
        // When the converted tri-state has no value, the extras are left without
        // auto_requesting_enabled.
        autoRequestConfig.value?.let {
            event.extras.put("auto_requesting_enabled", it)
        }
        return event
    }

    override fun trackAvailabilityCheck(
        placementId: Int,
        adType: Constants.AdType,
        available: Boolean,
        fallbackInfo: FallbackInfo?,
        requestId: String?,
        mediationSessionId: String?,
        networkModel: NetworkModel?
    ) {
        val event = eventFactory
            .createEvent(EventType.AVAILABILITY_CHECK)
            .applyAutoRequestingFlag(adType, placementId)
        // No MediationRequest is available here, so the payload is built from the arguments, with
        // banner size and refresh mode left null.
        event.requestParams = EventPayload(
            impressionId = requestId,
            sessionId = mediationSessionId,
            adType = AdTypeMapper.map(adType),
            placementId = placementId,
            bannerSize = null,
            refreshMode = null
        )
        // A null model leaves networkInfo unset rather than filling in default ad unit data.
        if (networkModel != null) {
            event.networkInfo = createNetworkInfo(networkModel)
        }
        // A missing fallbackInfo is treated as NoFallback, so the three fallback extras are still
        // written.
        val info = fallbackInfo ?: NoFallback
        event.extras.put("fallback", info.didFallback)
        event.extras.put("fallback_name", info.affiliateName)
        event.extras.put("fallback_reason", info.fallbackReason?.fallbackReason)
        event.extras.put("available", available)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackShowAttempt(
        adType: Constants.AdType,
        placementId: Int,
        mediationRequest: MediationRequest
    ) {
        // Only request parameters and the auto-requesting flag are attached; success or failure is
        // reported by other trackers.
        val event = eventFactory
            .createEvent(EventType.SHOW_ATTEMPT)
            .applyAutoRequestingFlag(adType, placementId)
        event.requestParams = createRequestParams(mediationRequest)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    override fun trackShowFailError(
        placementShow: PlacementShow,
        latency: Long,
        ageMs: Long,
        errorReason: String?
    ) {
        val event = eventFactory
            .createEvent(EventType.SHOW_FAIL_ERROR)
            .applyAutoRequestingFlag(
                adType = placementShow.adType,
                placementId = placementShow.placementId
            )
        // populateShowFailTimings first sets request params and network info from the show, then
        // the age and latency extras; ageMs is stored under age.
        event.populateShowFailTimings(placementShow, latency, ageMs)
        // Fallback extras come from the show's current mode and the result's ad state.
        event.populateEventWithTrackingData(placementShow)
        event.extras.put("error_message", errorReason)
        event.adHeaders = createAdHeadersInfo(placementShow.fallbackTimestamp)
        ZoneadDispatchHelper.dispatch(blockingEventSender, event, "event", event, false)
    }

    /**
     * Stateless builders marked JvmStatic so Java callers can use them without an instance; they
     * read no fields of the controller.
     */
    companion object {
        /**
         * Sets request params and network info through populateEvent and then adds the age and
         * latency extras, all on the receiver.
         */
        @JvmStatic
        fun AnalyticsEvent.populateShowFailTimings(
            placementShow: PlacementShow,
            latency: Long,
            timeSinceCloseMs: Long,
        ) {
            val event = populateEvent(placementShow)
            event.extras.put("age", timeSinceCloseMs)
            event.extras.put("latency", latency)
        }

        @JvmStatic
        fun AnalyticsEvent.populateEvent(placementShow: PlacementShow): AnalyticsEvent {
            val placementRequestResult = placementShow.placementRequestResult as PlacementRequestResult
            requestParams = createRequestParams(placementRequestResult.mediationRequest)
            val model = placementShow.fallbackNetworkModel
            // The fallback network model is preferred; without it only the result's ad unit type
            // is reported.
            networkInfo = if (model != null) {
                createNetworkInfo(model)
            } else {
                AdUnitNetworkInfo(placementRequestResult.adUnitType)
            }
            return this
        }

        @JvmStatic
        fun AnalyticsEvent.populateEventBase(
            networkModel: NetworkModel?,
            adUnit: AdUnit,
            mediationRequest: MediationRequest,
            auctionData: AuctionData?
        ): AnalyticsEvent {
            return copy(
                networkInfo = if (networkModel != null) {
                    createNetworkInfo(networkModel)
                } else {
                    AdUnitNetworkInfo(adUnit.networkName)
                },
                requestParams = createRequestParams(mediationRequest),
                adHeaders = createAdHeadersInfo(auctionData)
            )
        }

        /**
         * Writes fallback extras into the receiver using the show's mode and the result's adState
         * as the fallback info; the return value of applyFallbackInfo is not needed because the
         * extras are changed in place.
         */
        @JvmStatic
        fun AnalyticsEvent.populateEventWithTrackingData(placementShow: PlacementShow) {
            applyFallbackInfo(
                placementShow.currentMode,
                (placementShow.placementRequestResult as PlacementRequestResult).adState
            )
        }

        @JvmStatic
        fun AnalyticsEvent.applyFallbackInfo(
            showRequestType: ShowRequestType,
            fallbackInfo: FallbackInfo?
        ): AnalyticsEvent {
            return when (showRequestType) {
                ShowRequestType.FALLBACK -> {
                    // For a plain fallback the extras are written only when fallbackInfo is
                    // present; otherwise the event gets no fallback fields at all.
                    if (fallbackInfo != null) {
                        extras.put("fallback", fallbackInfo.didFallback)
                        extras.put("fallback_name", fallbackInfo.affiliateName)
                        extras.put("fallback_reason", fallbackInfo.fallbackReason?.fallbackReason)
                    }
                    this
                }

                // Both of these modes always report fallback as true, use the mode's own affiliate
                // name and give the auction reason, whatever fallback info is passed in.
                ShowRequestType.AUCTION_FALLBACK,
                ShowRequestType.FALLBACK_ASYNC -> {
                    extras.put("fallback", true)
                    extras.put("fallback_name", showRequestType.affiliateName)
                    extras.put("fallback_reason", FallbackReason.AUCTION.fallbackReason)
                    this
                }
            }
        }

        @JvmStatic
        fun createNetworkInfo(networkModel: NetworkModel?): NetworkModelInfo {
            // A null model gives the default ad unit's names with an empty instance id and null
            // type and floor, so events never lack network info.
            if (networkModel == null) {
                val adUnit = AdUnit.DEFAULT
                return NetworkModelInfo(
                    networkName = adUnit.networkName,
                    adNetwork = adUnit.adNetwork,
                    instanceId = "",
                    adType = null,
                    floor = null
                )
            }

            // A floor of -1 becomes null and is left out of the report; for example, 250 stays
            // 250.
            val floor = networkModel.floor.takeIf { it != -1 }
            // The instance type is kept if it is non-zero or the network is non-traditional; for
            // example, type 0 on a traditional network gives null, while type 3 gives 3.
            val adType = networkModel
                .takeIf {
                    it.instanceType != 0 || it.networkType == NetworkType.NON_TRADITIONAL
                }
                ?.instanceType

            return NetworkModelInfo(
                networkName = networkModel.networkName,
                adNetwork = networkModel.name,
                instanceId = networkModel.instanceId,
                adType = adType,
                floor = floor
            )
        }

        @JvmStatic
        fun createNetworkInfoWithDetail(
            networkModel: NetworkModel?,
            detail: String?
        ): DetailedNetworkModelInfo {
            if (networkModel == null) {
                val adUnit = AdUnit.DEFAULT
                return DetailedNetworkModelInfo(
                    networkName = adUnit.networkName,
                    adNetwork = adUnit.adNetwork,
                    instanceId = "",
                    adType = null,
                    floor = null,
                    detailedInfo = detail
                )
            }

            // Same -1 rule as createNetworkInfo, written through takeIf on the model.
            val floor = networkModel
                .takeIf { it.floor != -1 }
                ?.floor

            val adType = networkModel
                .takeIf {
                    it.instanceType != 0 || it.networkType == NetworkType.NON_TRADITIONAL
                }
                ?.instanceType

            return DetailedNetworkModelInfo(
                networkName = networkModel.networkName,
                adNetwork = networkModel.name,
                instanceId = networkModel.instanceId,
                adType = adType,
                floor = floor,
                detailedInfo = detail
            )
        }

        @JvmStatic
        fun createAdHeadersInfo(
            auctionData: AuctionData?,
        ): AdHeadersInfo {
            val adHeaders = auctionData?.headers() ?: emptyMap()
            // Each header is cast to String?, so a header value of another non-null type would
            // throw ClassCastException.
            return AdHeadersInfo(
                adNetwork = adHeaders["X-IA-AdNetwork"] as String?,
                adomain = adHeaders["X-IA-Adomain"] as String?,
                campaignId = adHeaders["X-IA-Campaign-ID"] as String?,
                creativeId = adHeaders["X-IA-Creative-ID"] as String?,
                sessionId = adHeaders["X-IA-Session"] as String?
            )
        }

        @JvmStatic
        fun createRequestParams(mediationRequest: MediationRequest): EventPayload {
            return EventPayload(
                impressionId = mediationRequest.requestId,
                sessionId = mediationRequest.mediationSessionId,
                adType = AdTypeMapper.map(mediationRequest.adType),
                placementId = mediationRequest.placementId,
                bannerSize = mediationRequest.internalBannerOptions?.bannerSize,
                refreshMode = mediationRequest.internalBannerOptions?.refreshMode
            )
        }

        @JvmStatic
        fun extractEcpm(networkResult: NetworkResult?): Double? {
            // For example, a price of 1.5 is returned as 1.5, while 0.0 or a missing result both
            // give null, so zero prices are not reported.
            val preparedEcpm = networkResult?.pricingValue
            return if (preparedEcpm != null && preparedEcpm != 0.0) {
                preparedEcpm
            } else {
                null
            }
        }

        @JvmStatic
        fun populateFromPlacementResult(
            eventWithCommonFields: AnalyticsEvent,
            placementRequest: PlacementAdContext
        ) {
            val result = placementRequest as PlacementRequestResult
            val networkResult = result.networkResult
            val networkInfo = if (networkResult != null) {
                createNetworkInfo(networkResult.networkModel)
            } else {
                AdUnitNetworkInfo(result.adUnitType)
            }
            eventWithCommonFields.requestParams = createRequestParams(result.mediationRequest)
            eventWithCommonFields.networkInfo = networkInfo
        }
    }
}
