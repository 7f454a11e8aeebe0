/*
 * Runs one client-side auction for a placement. sendAuctionRequest stamps the start time, arms a
 * timeout on the shared auctionResult future, queues runAuction on the executor and returns that
 * same future at once. runAuction builds a JSON body from user, privacy, device, location,
 * waterfall and programmatic-network data, sends an AUCTION_REQUEST analytics event and posts the
 * body over HTTP. A listener on the response future turns the reply into a no-fill, TMN, PMN or
 * marketplace result, or into an exception, and reports matching analytics and test-suite bus
 * events. The timeout listener and the response listener both end on auctionResult, and the
 * response listener does nothing once that future is already done.
 */
package com.fyber.fairbid

import android.os.Bundle
import android.text.TextUtils
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.http.FairBidHttpUtils
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.DefaultUserAgentProvider
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.ads.PMNAd
import com.fyber.fairbid.sdk.mediation.adapter.marketplace.MarketplaceAdapter
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import com.fyber.fairbid.user.Gender
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds everything one auction needs. Each instance owns auctionResult, which the caller also
 * holds and which the timeout and response paths complete. The logger parameter is optional; when
 * it is null, a default logger is built below.
 */
class AuctionRequester(
    val mediationRequest: MediationRequest,
    val programmaticNetworkInfoList: SettableFuture<List<ProgrammaticNetworkInfo>>,
    val placement: Placement,
    val adUnit: AdUnit,
    val exchangeData: Map<String, Any?>,
    val adapterPool: AdapterPool,
    val executorService: ScheduledExecutorService,
    val clockHelper: Utils.ClockHelper,
    val idUtils: IdUtils,
    val analyticsReporter: AnalyticsReporter,
    val isFallback: Boolean,
    val isTestMode: Boolean,
    logger: ObjectLogger?,
    val auctionResult: SettableFuture<AuctionResult>,
    val analyticsDataHolder: AnalyticsDataHolder
) {

    /**
     * When no logger is passed in, the default is tagged AuctionAgent and its formatter prefixes
     * every message with the placement's ad type and name, so "go" is logged as "<adType> - <name>
     * - go".
     */
    val logger = logger ?: ObjectLogger("AuctionAgent", this) {
        it.formatLogMessage()
    }

    /**
     * Start of the auction in milliseconds from clockHelper. It stays 0 until sendAuctionRequest
     * runs, and every latency reported later is measured from it.
     */
    var auctionStartTime: Long = 0

    /**
     * Starts the auction and returns auctionResult without waiting. The caller learns the outcome
     * only through that future.
     */
    fun sendAuctionRequest(
        auctionUrl: String,
        timeoutSeconds: Int,
        waterfallAuditResult: WaterfallAuditResult,
        disableMarketplace: Boolean,
        userSessionTracker: UserSessionTracker,
        trackingIDsUtils: TrackingIdsUtils,
        privacyHandler: PrivacyHandler,
        shouldTreatUserAsChild: Boolean,
        odtHandler: OdtHandler,
        user: IUser
    ): SettableFuture<AuctionResult> {
        // This must be stamped before the timeout is armed and before runAuction is queued,
        // because both the timeout listener and the response listener subtract it to get latency.
        auctionStartTime = clockHelper.currentTimeMillis
        logger.logMessage("go")
        // The timeout is armed before runAuction is queued, so it is already in place while the
        // body is built and the request is sent.
        setupTimeout(timeoutSeconds)
        // Building the body and making the network call run on executorService, off the caller's
        // thread.
        executorService.execute {
            runAuction(
                auctionUrl,
                waterfallAuditResult,
                disableMarketplace,
                userSessionTracker,
                trackingIDsUtils,
                privacyHandler,
                shouldTreatUserAsChild,
                odtHandler,
                analyticsDataHolder,
                user
            )
        }
        return auctionResult
    }

    /**
     * Wraps auctionResult with FutureUtils.addTimeout and listens on the returned future. Only a
     * failure that is a FetchTimeoutException, or has one as its direct cause, is handled here;
     * success and other errors pass through without action.
     */
    fun setupTimeout(timeoutSeconds: Int) {
        logger.logMessage("setting up timeout of ${timeoutSeconds}sec")
        FutureUtils.addTimeout(auctionResult, executorService, timeoutSeconds, TimeUnit.SECONDS)
            .addListener(
                { _, throwable ->
                    val latency = clockHelper.currentTimeMillis - auctionStartTime
                    (throwable as? FetchTimeoutException
                        ?: throwable?.cause as? FetchTimeoutException)?.let {
                        logger.logMessage("Auction request timed out after $timeoutSeconds seconds")
                        // Test-suite receivers get the TIMEOUT state before the analytics event is
                        // built.
                        postAuctionEvent(placement.id, AuctionFillState.TIMEOUT)
                        // The reporter must be an AnalyticsReporterImpl, whose event factory,
                        // placement helper and sender build and send the event directly.
                        val reporter = analyticsReporter as AnalyticsReporterImpl
                        val event = reporter.withPlacement(
                            reporter.eventFactory.create(AnalyticsEventType.AUCTION_REQUEST_TIMEOUT),
                            mediationRequest.adType,
                            mediationRequest.placementId
                        )
                        event.mediationRequestData = AnalyticsReporterImpl.toMediationRequestData(mediationRequest)
                        event.adUnitData = AdUnitData(adUnit.id)
                        event.trackingContext = reporter.trackingContextProvider.current()
                        // The event records the configured timeout in seconds, the measured
                        // latency in milliseconds and the fallback flag. For example, a 5 s
                        // timeout that fires 5,003 ms after the start records 5 and 5003.
                        event.customParams.put("auction_request_timeout", timeoutSeconds)
                        event.customParams.put("latency", latency)
                        event.customParams.put("fallback", isFallback)
                        reporter.eventSender.send(event, false)
                    }
                }, executorService
            )
    }

    /**
     * Builds the request body, reports the request and fires the HTTP call. It does not wait for
     * the reply; reply handling is attached to responseFuture at the end.
     */
    fun runAuction(
        auctionUrl: String,
        waterfallAuditResult: WaterfallAuditResult,
        disableMarketplace: Boolean,
        userSessionTracker: UserSessionTracker,
        trackingIDsUtils: TrackingIdsUtils,
        privacyHandler: PrivacyHandler,
        shouldTreatUserAsChild: Boolean,
        odtHandler: OdtHandler,
        analyticsDataHolder: AnalyticsDataHolder,
        user: IUser
    ) {
        // AuctionResponseHandler completes this future with the parsed reply or with an error. The
        // listener at the end of this method is the only place that reads it.
        val responseFuture = SettableFuture.create<AuctionRequestResponse>()
        // This local list shadows the constructor future and is used for pmn_bids, the test-mode
        // check and matching PMN replies.
        val programmaticNetworkInfoList = this.programmaticNetworkInfoList.get()

        val network = Network.FYBERMARKETPLACE
        // The lookup locks on the pool, so it cannot interleave with other code that synchronizes
        // on the same pool. The result is cast to MarketplaceAdapter, so the marketplace network
        // must map to that adapter type.
        val marketplaceAdapter = synchronized(adapterPool) {
            adapterPool.getAdapter(network.canonicalName, true)
        } as MarketplaceAdapter
        // Per-placement values from the marketplace bridge fill most of the client, device,
        // location, SDK, request and unit fields below.
        val marketplaceParameters =
            marketplaceAdapter.marketplaceBridge.a(placement.id.toString())
        // Counts this auction in the session tracker before the user_sessions contextual data is
        // built from that tracker further down.
        userSessionTracker.trackAuction()
        // An empty id counts as absent: oneDTID is then left out of client_params, and one_dtid is
        // reported as false.
        val oneDtid = odtHandler.odtIdProvider.getOdtId()
        // The floor comes from the floor_price custom parameter, and only when the placement
        // allows it. "1.5" gives 1.5f, while "0", "-2", "abc" or a missing key give null, so only
        // a positive number reaches the body and the analytics event.
        val publisherFloorPrice = if (placement.allowSetFloorPrice) {
            mediationRequest.requestOptions?.customParameters?.get("floor_price")?.toFloatOrNull()
                ?.let { floorPrice -> floorPrice.takeIf { it > 0.0f } }
        } else {
            null
        }

        // Each section below is built inside its own runCatching and attached to requestBody as
        // its last step. A failure anywhere in a section therefore drops that whole section and
        // logs it, while the other sections and the request still go ahead.
        val requestBody = JSONObject()

        val clientParams = JSONObject()
        runCatching {
            // A negative age is dropped; an age of zero or above is sent as an integer.
            val age = user.ageFromBirthdate
                ?.takeIf { it.toInt() >= 0 }

            if (age != null) {
                clientParams.put("age", age.toInt())
            }

            // Only MALE or FEMALE is sent, as the enum's code; any other gender leaves the key
            // out.
            user.gender
                .takeIf { it == Gender.MALE || it == Gender.FEMALE }
                ?.let { gender ->
                    clientParams.put(
                        "gender",
                        gender.code
                    )
                }
            // coppa_applies is true when either the user record marks a child or the caller asked
            // to treat the user as one. is_child reflects only the caller's flag.
            clientParams.put(
                "coppa_applies",
                user.isChild || shouldTreatUserAsChild
            )
            clientParams.put(
                "is_child",
                shouldTreatUserAsChild
            )
            // specify which portal the ad request should use
            System.getProperty("fairbid.exchange.testEnvironmentConfiguration.portal")
                ?.takeIf(String::isNotEmpty)?.let { portalId ->
                    clientParams.put("distributor_id", portalId)
                }

            // When the advertising id info is null, android_advertising_id is sent as JSON null
            // and do_not_track is taken from the marketplace parameters instead.
            val advertisingIdInfo = idUtils.getAdvertisingIdInfo(500L)
            clientParams.put("bundle_id", marketplaceParameters.o())
            clientParams.put("android_advertising_id", advertisingIdInfo?.advertisingId ?: JSONObject.NULL)
            (idUtils as IdUtilsImpl).getAppSetIdInfo(500L)?.let { appSetIdInfo ->
                if (appSetIdInfo.id.isNotEmpty()) {
                    // The app set id and its scope are sent together, and only when the lookup
                    // returned an info whose id is not empty.
                    clientParams.put("app_set_id", appSetIdInfo.id)
                    clientParams.put("app_set_id_scope", appSetIdInfo.scope)
                }
            }
            // The remaining identifiers come from the user and tracking helpers unchanged, and
            // disable_marketplace passes the caller's flag through.
            clientParams.put("publisher_supplied_user_id", user.rawUserId)
            clientParams.put("install_id", trackingIDsUtils.installId())
            clientParams.put("sdk_session_id", trackingIDsUtils.sdkSessionId())
            clientParams.put("disable_marketplace", disableMarketplace)
            if (oneDtid.isNotEmpty()) {
                clientParams.put("oneDTID", oneDtid)
            }

            val privacy = JSONObject()
            // consentToInt decides the key. -1 leaves it out, 1 sends true and any other value
            // sends false; for example, a consent mapped to 0 sends gdpr_privacy_consent false.
            val gdprConsent = ConsentUtils.consentToInt(privacyHandler.getVendorConsent(network.vendorId).consent)
            if (gdprConsent != -1) {
                privacy.put("gdpr_privacy_consent", gdprConsent == 1)
            }
            // The TCF string is read straight from the privacy store's shared preferences. When it
            // is absent, the null default reaches put, and org.json removes the key instead of
            // storing null.
            privacy.put(
                "gdpr_consent_string",
                privacyHandler.privacyStore.sharedPreferences.getString("IABTCF_TCString", null)
            )
            privacy.put("us_privacy", privacyHandler.usPrivacyString())
            // LGPD consent uses the same rule as GDPR: -1 leaves the key out, 1 sends true and
            // anything else sends false.
            val lgpdConsent = ConsentUtils.consentToInt(privacyHandler.lgpdConsent())
            if (lgpdConsent != -1) {
                privacy.put("lgpd_privacy_consent", lgpdConsent == 1)
            }
            // Prefers the limit-ad-tracking flag from the advertising id info, and falls back to
            // marketplaceParameters.b() when that info is null.
            val doNotTrack = if (advertisingIdInfo != null) {
                advertisingIdInfo.isLimitAdTrackingEnabled
            } else {
                marketplaceParameters.b()
            }
            // If the chosen value is null, the assertion throws, runCatching catches it, and
            // client_params as a whole is left out of the body.
            privacy.put("do_not_track", doNotTrack!!)
            clientParams.put("privacy", privacy)
            requestBody.put("client_params", clientParams)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting client params to json", it)
        }

        val sdkParams = JSONObject()
        runCatching {
            // api and protocols are added only when their values are non-null; otherwise
            // sdk_params is still attached without them.
            marketplaceParameters.k()?.let { sdkParams.put("api", JSONArray(it)) }
            marketplaceParameters.a()?.let { sdkParams.put("protocols", JSONArray(it)) }
            requestBody.put("sdk_params", sdkParams)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting sdk params to json", it)
        }

        val deviceParams = JSONObject()
        runCatching {
            // The device_params keys are filled from the marketplace parameters and from the
            // global Framework.framework value. input_languages is added only when present.
            deviceParams.put("height", marketplaceParameters.height)
            deviceParams.put("width", marketplaceParameters.width)
            deviceParams.put("language", marketplaceParameters.language)
            deviceParams.put("device_model", marketplaceParameters.d())
            deviceParams.put("framework_name", Framework.framework)
            marketplaceParameters.j()?.let { deviceParams.put("input_languages", JSONArray(it)) }
            requestBody.put("device_params", deviceParams)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting device params to json", it)
        }

        val locationParams = JSONObject()
        runCatching {
            // Every location key is put unconditionally. For object values, a null makes org.json
            // remove the key rather than write null or fail.
            locationParams.put("mobile_country_code", marketplaceParameters.e())
            locationParams.put("mobile_network_code", marketplaceParameters.q())
            locationParams.put("network", marketplaceParameters.l())
            locationParams.put("latitude_longitude", marketplaceParameters.g())
            locationParams.put("vertical_accuracy", marketplaceParameters.r())
            locationParams.put("horizontal_accuracy", marketplaceParameters.f())
            locationParams.put("time_accuracy", marketplaceParameters.c())
            locationParams.put("carrier", marketplaceParameters.p())
            requestBody.put("location_params", locationParams)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting location params to json", it)
        }

        val requestParams = JSONObject()
        runCatching {
            // The pmnTestMode system property must equal PMN_ENABLED exactly to mark the request
            // as a demand test. The same flag can also be set after all sections are built.
            if (System.getProperty("fairbid.exchange.testEnvironmentConfiguration.pmnTestMode") == "PMN_ENABLED") {
                requestParams.put("demand_test_ad", true)
            }
            requestParams.put("version", "2.2.0-fairbid-android-3.62.0")
            // secure is 1 when cleartext HTTP is not permitted and 0 when it is.
            requestParams.put("secure", if (!FairBidHttpUtils.isCleartextPermitted()) 1 else 0)
            requestParams.put("supported_types_bitwise", marketplaceParameters.h())
            // ad_request_id ties this auction to the mediation request's id, the same request that
            // the analytics events carry.
            requestParams.put("ad_request_id", mediationRequest.requestId)
            requestBody.put("request_params", requestParams)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting client params to json", it)
        }

        val unitParams = JSONObject()
        runCatching {
            // unit_params identifies the app version, placement and ad unit this bid is for.
            unitParams.put("app_version", marketplaceParameters.i())
            unitParams.put("placement_id", placement.id)
            unitParams.put("unit_id", adUnit.id)
            requestBody.put("unit_params", unitParams)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting unit params to json", it)
        }

        // The holder must be an ObservableDataHolder. A null init timestamp leaves
        // sdk_init_timestamp out of exchange_data.
        val sdkInitTimestamp = (analyticsDataHolder as ObservableDataHolder).sdkInitTimestamp
        val mediationAuctionData = JSONObject()
        runCatching {
            mediationAuctionData.put(
                "mediation_bids",
                AuctionRequestBodyUtils.mediationBidsToJson(waterfallAuditResult)
            )
            mediationAuctionData.put(
                "pmn_bids",
                AuctionRequestBodyUtils.pmnBidsToJson(programmaticNetworkInfoList)
            )
            // Map plus builds a new map, so the exchangeData passed in is not changed. For
            // example, {a=1} with a timestamp of 1700 becomes {a=1, sdk_init_timestamp=1700}.
            var exchangeDataWithTimestamp = exchangeData
            if (sdkInitTimestamp != null) {
                exchangeDataWithTimestamp =
                    exchangeDataWithTimestamp + ("sdk_init_timestamp" to sdkInitTimestamp.toLong())
            }
            mediationAuctionData.put("exchange_data", JSONObject(exchangeDataWithTimestamp))
            // The floor is already either positive or null here, so publisher_floor_price appears
            // only for a positive floor.
            publisherFloorPrice?.takeIf { it > 0.0 }?.let { floorPrice ->
                mediationAuctionData.put("publisher_floor_price", floorPrice)
            }
            requestBody.put("mediation_auction_data", mediationAuctionData)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting mediation auction data to json", it)
        }

        // The ad type and the current time are read once, so user_sessions is computed against a
        // single instant.
        val adType = placement.adType
        val currentTimeMillis = clockHelper.currentTimeMillis
        val contextualData = JSONObject()
        runCatching {
            contextualData.put(
                "user_sessions",
                AuctionRequestBodyUtils.userSessionsToJson(userSessionTracker, adType, currentTimeMillis)
            )
            requestBody.put("contextual_data", contextualData)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting contextual data to json", it)
        }

        // Marketplace SDK params are attached as given. Only a JSONException from put is caught
        // here, rather than everything as in the runCatching sections above.
        val marketplaceEntry = marketplaceParameters.marketplaceEntry
        try {
            requestBody.put("marketplace_sdk_params", marketplaceEntry)
        } catch (exception: JSONException) {
            Logger.error("AuctionRequestBody - Error when adding Marketplace SDK params to json", exception)
        }

        // A demand test ad is requested if the requester is in test mode or any programmatic
        // network has test mode on. request_params is reused if present, or created if its section
        // failed, so the flag still reaches the body.
        val hasTestModeNetwork = programmaticNetworkInfoList.any { it.isTestModeOn }
        if (isTestMode || hasTestModeNetwork) {
            try {
                val testRequestParams = requestBody.opt("request_params") as JSONObject? ?: JSONObject()
                testRequestParams.put("demand_test_ad", true)
                requestBody.put("request_params", testRequestParams)
            } catch (exception: JSONException) {
                Logger.error("AuctionRequestBody - Error when converting request params to json", exception)
            }
        }

        // Created only after every section and the test flag are in place.
        val postBodyProvider = JsonPostBodyProvider(requestBody)
        // uses the endpoint override if set, otherwise the given auction url
        var endpointUrl = System.getProperty("fairbid.exchange.endpoint")
        // A missing or empty endpoint property falls back to auctionUrl, so endpointUrl is
        // non-null by the time it reaches the builder below.
        if (TextUtils.isEmpty(endpointUrl)) {
            endpointUrl = auctionUrl
        }
        // The handler completes responseFuture and keeps the response code and response string,
        // which the error reporting below reads.
        val responseHandler = AuctionResponseHandler(responseFuture)

        logger.logMessage(
            "Requesting ${placement.adType.toString().lowercase()} from Example Exchange - $endpointUrl"
        )

        // Time from the waterfall's start to the auction's start. For example, a waterfall
        // starting at 9,200 and an auction at 10,000 report 800.
        val latency = auctionStartTime - waterfallAuditResult.startTime
        val hasOneDtid = oneDtid.isNotEmpty()

        val reporter = analyticsReporter as AnalyticsReporterImpl
        // Without a network result, only the waterfall's ad unit id is reported; with one, the
        // winning network model fills in the rest.
        var adUnitData = WaterfallAdUnitData(waterfallAuditResult.adUnit.id, null, null, null, null)
        val networkResult = waterfallAuditResult.networkResult
        if (networkResult != null) {
            val networkModel = networkResult.networkModel
            // A network id of -1 is reported as null. A demand source id of 0 is also reported as
            // null, unless the network is NON_TRADITIONAL, in which case the 0 is kept.
            val networkId = networkModel.networkId.takeIf { it != -1 }
            val demandSourceId = networkModel.demandSourceId.takeIf {
                it != 0 || networkModel.networkType == NetworkType.NON_TRADITIONAL
            }
            adUnitData = WaterfallAdUnitData(
                networkModel.adUnitId,
                networkModel.name,
                networkModel.instanceId,
                demandSourceId,
                networkId
            )
        }
        // AUCTION_REQUEST is sent before the HTTP call is triggered, so it is recorded even if the
        // request later fails.
        val requestEvent = reporter.withPlacement(
            reporter.eventFactory.create(AnalyticsEventType.AUCTION_REQUEST),
            placement.adType,
            placement.id
        )
        requestEvent.mediationRequestData = AnalyticsReporterImpl.toMediationRequestData(mediationRequest)
        requestEvent.adUnitData = adUnitData
        requestEvent.trackingContext = reporter.trackingContextProvider.current()
        requestEvent.customParams.put("latency", latency)
        requestEvent.customParams.put("fast_first_request", mediationRequest.isFastFirstRequest)
        requestEvent.customParams.put("fallback", isFallback)
        // ecpm is the waterfall's pricing value, or null when there is no network result.
        requestEvent.customParams.put("ecpm", waterfallAuditResult.networkResult?.pricingValue)
        requestEvent.customParams.put("one_dtid", hasOneDtid)
        requestEvent.customParams.put("floor_price", publisherFloorPrice?.takeIf { it > 0.0f })
        reporter.eventSender.send(requestEvent, false)

        // Fallback auctions add a fallback header set to true; other auctions send no extra
        // headers. The connection is triggered on executorService, and the reply is handled
        // asynchronously through responseFuture.
        HttpClient.createHttpConnectionBuilder(endpointUrl!!)
            .withResponseHandler(responseHandler)
            .withPostBodyProvider(postBodyProvider)
            .withUserAgentProvider(DefaultUserAgentProvider(marketplaceAdapter.marketplaceBridge))
            .withHeaders(if (isFallback) mapOf("X-FairBid-Fallback" to "true") else emptyMap())
            .build()
            .trigger(executorService)
        // The listener runs on executorService with either a response or an error. It does nothing
        // once auctionResult is done, so a timeout or an earlier outcome wins.
        responseFuture.addListener(
            { auctionResponse, e ->
                if (!auctionResult.isDone) {
                    val currentTime = clockHelper.currentTimeMillis
                    // Latency from the auction's start to the reply, used in the response
                    // analytics.
                    val currentLatency = currentTime - auctionStartTime

                    // Every non-null response is reported with its status code before its content
                    // is inspected.
                    if (auctionResponse != null) {
                        (analyticsReporter as AnalyticsReporterImpl).trackEventAuctionRequestResponse(
                            mediationRequest,
                            adUnit,
                            currentLatency,
                            auctionResponse.statusCode,
                            isFallback
                        )
                        // HTTP 204 means no content and is treated as a no-fill. Bus and analytics
                        // events are sent, and a NoFillAuctionResult spanning from the start to
                        // now completes the auction.
                        if (auctionResponse.statusCode == 204) {
                            postAuctionEvent(placement.id, AuctionFillState.NO_FILL)
                            logger.logMessage("Request success - returned `no fill` response - 204")
                            val noFillReporter = analyticsReporter as AnalyticsReporterImpl
                            val noFillEvent = noFillReporter.withPlacement(
                                noFillReporter.eventFactory.create(AnalyticsEventType.AUCTION_NO_FILL),
                                placement.adType,
                                placement.id
                            )
                            noFillEvent.mediationRequestData =
                                AnalyticsReporterImpl.toMediationRequestData(mediationRequest)
                            noFillEvent.adUnitData = AdUnitData(adUnit.id)
                            noFillEvent.trackingContext = noFillReporter.trackingContextProvider.current()
                            noFillEvent.customParams.put("fallback", isFallback)
                            noFillReporter.eventSender.send(noFillEvent, false)
                            auctionResult.set(NoFillAuctionResult(auctionStartTime, currentTime))
                        } else if (auctionResponse.body.length() > 0) {
                            // A body with at least one key is parsed as a bid. A body with no keys
                            // falls through to the empty-response branch at the end.
                            logger.logFormatted(
                                "Request success - returned status code -> %d - response -> %s",
                                auctionResponse.statusCode,
                                auctionResponse.body.toString()
                            )

                            val body = auctionResponse.body
                            val headers = auctionResponse.headers
                            // The ad type header must parse as an integer; a missing, empty or
                            // non-numeric value leads to UNKNOWN.
                            val adTypeHeader = headers["X-IA-Ad-Type"]
                            val adTypeCode = if (!adTypeHeader.isNullOrEmpty()) {
                                try {
                                    adTypeHeader.toInt()
                                } catch (exception: NumberFormatException) {
                                    null
                                }
                            } else {
                                null
                            }
                            // Codes are grouped exactly as listed: 4, 6, 8 and 15 map to DTX, 11
                            // to PMN, 14 to TMN, and every other code to UNKNOWN. For example, a
                            // header of "11" yields PMN, and "7" yields UNKNOWN.
                            val responseType = when (adTypeCode) {
                                null -> AuctionResponseType.UNKNOWN
                                4, 6, 8, 15 -> AuctionResponseType.DTX
                                11 -> AuctionResponseType.PMN
                                14 -> AuctionResponseType.TMN
                                else -> AuctionResponseType.UNKNOWN
                            }
                            // A missing or non-numeric session timeout header becomes null.
                            val sessionTimeout = headers["X-IA-SESSION-TIMEOUT"]?.toLongOrNull()
                            // Tracking URLs are top-level strings in the body; optString gives an
                            // empty string for any that are missing.
                            val trackingUrls = TrackingUrls(
                                body.optString("impression"),
                                body.optString("click"),
                                body.optString("completion")
                            )
                            // pricing_value is read from the auction object and defaults to 0.0
                            // when the field is missing.
                            val pricingValue =
                                Utils.getJSONEntryOrEmpty(body, "auction").optDouble("pricing_value", 0.0)
                            // TMN data uses only the tracking URLs, price, headers and session
                            // timeout. The ad, auction and markup fields are read only for the
                            // other types.
                            val auctionData: AuctionData = if (responseType == AuctionResponseType.TMN) {
                                TmnAuctionData(
                                    trackingUrls,
                                    pricingValue,
                                    headers,
                                    sessionTimeout,
                                    clockHelper.currentTimeMillis
                                )
                            } else {
                                val hasAd = body.has("ad")
                                val auctionJson = body.optJSONObject("auction")
                                // Markup defaults to an empty string when it is missing.
                                val markup = Utils.getJSONEntryOrEmpty(body, "ad").optString("markup", "")
                                // UNKNOWN becomes UnsupportedAuctionData, which still goes through
                                // validate like the other types.
                                when (responseType) {
                                    AuctionResponseType.DTX -> DtxAuctionData(
                                        trackingUrls,
                                        headers["X-IA-Adomain"],
                                        headers["X-IA-Creative-ID"],
                                        headers["X-IA-Campaign-ID"],
                                        headers["X-IA-AdNetwork"],
                                        pricingValue,
                                        hasAd,
                                        auctionJson,
                                        markup,
                                        headers,
                                        sessionTimeout,
                                        clockHelper.currentTimeMillis
                                    )
                                    AuctionResponseType.PMN -> PmnAuctionData(
                                        trackingUrls,
                                        Utils.getJSONEntryOrEmpty(body, "pmn"),
                                        pricingValue,
                                        hasAd,
                                        auctionJson,
                                        markup,
                                        headers,
                                        sessionTimeout,
                                        clockHelper.currentTimeMillis
                                    )
                                    else -> UnsupportedAuctionData(clockHelper.currentTimeMillis)
                                }
                            }

                            // Each data type supplies its own validate rules, and the outcome
                            // decides between the error path and the fill path.
                            val error = auctionData.validate()

                            // On an invalid reply, the bus gets ERROR with the reply's price, and
                            // the data type picks the analytics event that describes the failure
                            // (none for TMN). auctionResult then fails with an
                            // AuctionErrorException carrying the validation message.
                            if (!error.isValid()) {
                                postAuctionEvent(
                                    placementId = placement.id,
                                    fillState = AuctionFillState.ERROR,
                                    requestPricingValue = auctionData.pricingValue()
                                )

                                val dataType = auctionData.responseType()
                                val validationResult = auctionData.validate()
                                when (dataType) {
                                    AuctionResponseType.PMN -> {
                                        (analyticsReporter as AnalyticsReporterImpl).trackEventAuctionAdapterException(
                                            placement,
                                            adUnit,
                                            mediationRequest,
                                            auctionData,
                                            validationResult.message
                                        )
                                    }
                                    AuctionResponseType.TMN -> {
                                    }
                                    AuctionResponseType.DTX -> {
                                        (analyticsReporter as AnalyticsReporterImpl).trackEventAuctionErrorResponse(
                                            placement,
                                            adUnit,
                                            mediationRequest,
                                            auctionData,
                                            validationResult.message,
                                            isFallback
                                        )
                                    }
                                    AuctionResponseType.UNKNOWN -> {
                                        (analyticsReporter as AnalyticsReporterImpl).trackEventAuctionEmptyResponse(
                                            placement,
                                            adUnit,
                                            mediationRequest
                                        )
                                    }
                                }

                                auctionResult.setException(AuctionErrorException(error.message))
                            } else {
                                // Captured after validation and passed to the result along with
                                // auctionStartTime.
                                val artificialDelay = clockHelper.currentTimeMillis
                                postAuctionEvent(
                                    placement.id,
                                    AuctionFillState.FILL,
                                    auctionData.pricingValue()
                                )

                                // The data subtype picks the result type. An
                                // UnsupportedAuctionData that passed validation completes nothing
                                // here and leaves auctionResult unset.
                                when (auctionData) {
                                    is TmnAuctionData -> {
                                        val tmnReporter = analyticsReporter as AnalyticsReporterImpl
                                        val tmnEvent = tmnReporter.withPlacement(
                                            tmnReporter.eventFactory.create(AnalyticsEventType.AUCTION_TMN_FILL_RESPONSE),
                                            placement.adType,
                                            placement.id
                                        )
                                        tmnEvent.mediationRequestData =
                                            AnalyticsReporterImpl.toMediationRequestData(mediationRequest)
                                        tmnEvent.adUnitData = AdUnitData(adUnit.id)
                                        tmnEvent.trackingContext = tmnReporter.trackingContextProvider.current()
                                        tmnReporter.eventSender.send(tmnEvent, false)
                                        // A TMN fill is reported with its own analytics event, and
                                        // the result carries the data's payload.
                                        auctionResult.set(
                                            TmnAuctionResult(
                                                auctionData.payload, auctionStartTime, artificialDelay, auctionData
                                            )
                                        )
                                    }
                                    is PmnAuctionData -> {
                                        try {
                                            // A PMN fill must match a known programmatic network.
                                            // An AuctionDataException raised while resolving it is
                                            // tracked as an adapter exception and fails
                                            // auctionResult with that same exception.
                                            val (programmaticAd, networkModel) = resolveProgrammaticAd(
                                                auctionData, programmaticNetworkInfoList
                                            )
                                            auctionResult.set(
                                                PmnAuctionResult(
                                                    programmaticAd, networkModel, auctionStartTime, artificialDelay, auctionData
                                                )
                                            )
                                        } catch (exception: AuctionDataException) {
                                            (analyticsReporter as AnalyticsReporterImpl).trackEventAuctionAdapterException(
                                                placement,
                                                adUnit,
                                                mediationRequest,
                                                auctionData,
                                                exception.reason
                                            )
                                            auctionResult.setException(exception)
                                        }
                                    }
                                    is DtxAuctionData -> {
                                        // The marketplace result keeps the raw body and headers
                                        // together with the creative id taken from the validated
                                        // data.
                                        val marketplaceAuctionResponse = MarketplaceAuctionResponse(
                                            auctionResponse.body,
                                            auctionResponse.headers,
                                            auctionData.creativeId
                                        )
                                        auctionResult.set(
                                            MarketplaceAuctionResult(
                                                marketplaceAuctionResponse,
                                                auctionStartTime,
                                                artificialDelay,
                                                auctionData
                                            )
                                        )
                                    }
                                    else -> {
                                    }
                                }
                            }
                        } else {
                            (analyticsReporter as AnalyticsReporterImpl).trackEventAuctionEmptyResponse(
                                placement,
                                adUnit,
                                mediationRequest
                            )
                            // A reply whose body has no keys is tracked as empty. The auction
                            // fails with an AuctionException carrying the raw response string, or
                            // an empty message when there is none.
                            logger.logFormatted(
                                "Request finish - returned status code -> %s - empty response",
                                auctionResponse.statusCode
                            )
                            auctionResult.setException(
                                AuctionException(responseHandler.responseString ?: "")
                            )
                        }
                    }
                    // A request error is mapped by AuctionExceptionMapper. The bus event and the
                    // error analytics follow only if setException succeeds, meaning the future was
                    // not completed in between.
                    e?.let {
                        val error = it
                        logger.logFormatted(
                            "Auction - exception performing the request %s",
                            error.localizedMessage
                        )
                        if (auctionResult.setException(AuctionExceptionMapper.map(error))) {
                            // The cause picks the analytics. A status-code error from the response
                            // is reported as a general error with that code. A body parse failure
                            // is reported as a response plus an empty response. Anything else uses
                            // the handler's stored response code and the error's message.
                            postAuctionEvent(placement.id, AuctionFillState.ERROR)

                            when (val cause = it.cause) {
                                is AuctionResponseException -> {
                                    (analyticsReporter as AnalyticsReporterImpl).trackEventAuctionGeneralError(
                                        placement,
                                        adUnit,
                                        mediationRequest,
                                        auctionStartTime,
                                        cause.statusCode,
                                        cause.message ?: "",
                                        isFallback
                                    )
                                }
                                is AuctionBodyParseException -> {
                                    (analyticsReporter as AnalyticsReporterImpl).trackEventAuctionRequestResponse(
                                        mediationRequest,
                                        adUnit,
                                        currentLatency,
                                        cause.statusCode,
                                        isFallback
                                    )
                                    (analyticsReporter as AnalyticsReporterImpl).trackEventAuctionEmptyResponse(
                                        placement,
                                        adUnit,
                                        mediationRequest
                                    )
                                }
                                else -> {
                                    (analyticsReporter as AnalyticsReporterImpl).trackEventAuctionGeneralError(
                                        placement,
                                        adUnit,
                                        mediationRequest,
                                        auctionStartTime,
                                        responseHandler.responseCode,
                                        error.message ?: "",
                                        isFallback
                                    )
                                }
                            }
                        }
                    }
                    // When neither a response nor an error arrives, it is still reported as a
                    // general error, using whatever the handler recorded.
                    if (auctionResponse == null && e == null) {
                        (analyticsReporter as AnalyticsReporterImpl).trackEventAuctionGeneralError(
                            placement,
                            adUnit,
                            mediationRequest,
                            auctionStartTime,
                            responseHandler.responseCode,
                            responseHandler.responseString!!,
                            isFallback
                        )
                    }
                }
            }, executorService
        )
    }

    /**
     * Notifies test-suite bus receivers of an auction outcome. Nothing is built when no receiver
     * is registered for that message code.
     */
    fun postAuctionEvent(
        placementId: Int,
        fillState: AuctionFillState,
        requestPricingValue: Double? = null
    ) {
        if (EventBus.hasReceivers(18)) {
            val eventBusMainThreadHandler = EventBus.eventBusMainThread
            // The message packs placementId into arg1, 1 or 0 for the fallback flag into arg2, and
            // the fill state as obj.
            val message = eventBusMainThreadHandler.obtainMessage(
                18, placementId, if (isFallback) 1 else 0, fillState
            )
            // A pricing value is added to the message's data bundle under auctionPricingValue, and
            // only when one is given.
            requestPricingValue?.let {
                message.data = Bundle().apply {
                    putDouble("auctionPricingValue", requestPricingValue)
                }
            }
            // Sent through the bus's main-thread handler, so receivers run on that handler's
            // thread rather than on the executor.
            eventBusMainThreadHandler.sendMessage(message)
        }
    }

    private fun String.formatLogMessage() = "${placement.adType} - ${placement.name} - $this"

    companion object {
        /**
         * Matches the reply's pmnId against programmaticName with find, so the first matching
         * entry wins. The returned pair holds an ad built from that entry's network name and the
         * reply's markup, price and form factor, plus the entry's network model.
         */
        fun resolveProgrammaticAd(
            auctionData: PmnAuctionData,
            programmaticNetworkInfoList: List<ProgrammaticNetworkInfo>
        ): Pair<PMNAd, NetworkModel> {
            val pmn = auctionData.pmn
            val networkProgrammaticIdentifier = auctionData.pmnId
            programmaticNetworkInfoList.find { it.programmaticName == networkProgrammaticIdentifier }
                ?.let {
                    val networkName = it.networkName
                    val networkBidData = auctionData.markup
                    val pricingValue = auctionData.price
                    // A form_factor of "phone" or "tablet" maps directly; anything else, including
                    // a missing key, becomes UNKNOWN.
                    val formFactor = when (pmn.optString("form_factor")) {
                        "phone" -> FormFactor.PHONE
                        "tablet" -> FormFactor.TABLET
                        else -> FormFactor.UNKNOWN
                    }
                    // This return exits the whole function from inside let, so the debug log and
                    // the throw below run only when no entry matched.
                    return Pair(
                        PMNAd(
                            networkName, networkBidData, pricingValue, formFactor
                        ), it.networkModel
                    )
                }
                ?: Logger.debug("There is no programmatic network whose identifier is '$networkProgrammaticIdentifier'")
            // Reached only when no entry matched, so callers get either a pair or this exception.
            throw PmnAdapterNotFoundException()
        }
    }
}
