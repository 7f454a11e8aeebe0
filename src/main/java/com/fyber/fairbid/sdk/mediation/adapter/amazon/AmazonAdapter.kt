/*
 * Adapts a bidding SDK to the mediation base adapter. It checks that the SDK's classes are on the
 * class path and decodes a table of price points from the configuration at init. It then turns
 * each fetch into a banner, interstitial or rewarded bid request. onInit must succeed before any
 * fetch, because every request object gets pricePointLookup, which reads that table. Each fetch
 * creates a SettableFuture that is either failed at once or passed to a request object.
 * getStateMachine reuses, replaces or reloads cached fetch state keyed by ad type, instance id and
 * placement, and uses the shared APSAdapter.slotLoader to reload slots that are still loading.
 */
package com.fyber.fairbid.sdk.mediation.adapter.amazon

import android.content.Context
import android.util.Base64

import androidx.annotation.Keep

import com.amazon.device.ads.AdRegistration
import com.fyber.fairbid.ApsApiWrapper
import com.fyber.fairbid.ApsBannerRequest
import com.fyber.fairbid.ApsFetcher
import com.fyber.fairbid.BaseNetworkAdapter
import com.fyber.fairbid.BidAdFetcher
import com.fyber.fairbid.FetchCacheKey
import com.fyber.fairbid.FetchStateMap
import com.fyber.fairbid.FetchState
import com.fyber.fairbid.FetchStateMachine
import com.fyber.fairbid.ReflectionUtils
import com.fyber.fairbid.StartFailureReason
import com.fyber.fairbid.StreamUtils
import com.fyber.fairbid.AutoRequestConfig
import com.fyber.fairbid.AdapterDisabledReason
import com.fyber.fairbid.adapters.APSAdapter
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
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
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler

import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

import org.json.JSONObject

class AmazonAdapter @Keep constructor(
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
) : BaseNetworkAdapter(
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
     * One wrapper instance is shared by every request object this adapter creates.
     */
    private val adRegistrationHelper = ApsApiWrapper()

    /**
     * Each read builds a fresh lambda that looks the encoded price point up in pricePoints and
     * gives -1.0 for unknown keys; it must not run before onInit has filled pricePoints.
     */
    private val pricePointLookup: (String) -> Double
        get() = { encodedPricePoint -> lookupPricePoint(this, encodedPricePoint) }

    /**
     * Assigned only in onInit; maps each key of the decoded JSON object to its value read as a
     * double.
     */
    private lateinit var pricePoints: Map<String, Double>

    /**
     * Decodes the configuration's meta_data value in three steps: Base64 with default flags,
     * gunzip to a string, then parse as a JSON object whose values are each read with getDouble.
     */
    override fun onInit() {
        try {
            // A missing configuration or meta_data value takes the elvis branch; the field is
            // assigned only after the whole chain succeeds, so a partial map is never stored.
            pricePoints = configuration?.getValue("meta_data")?.let {
                Base64.decode(it, 0).let(StreamUtils::gunzipToString).let(::JSONObject).run {
                    keys().asSequence().associateWith { key -> getDouble(key) }
                }
            } ?: throw AdapterException(StartFailureReason.INVALID_APS_META_DATA)
        } catch (e: Throwable) {
            // Bad Base64, a corrupt gzip stream, invalid JSON, a value getDouble cannot read and
            // the elvis throw above all end as the same INVALID_APS_META_DATA start failure, so
            // callers cannot tell them apart.
            throw AdapterException(StartFailureReason.INVALID_APS_META_DATA)
        }
    }

    /**
     * Marks the adapter started straight away, which fits isAdapterStartAsync returning true; SDK
     * logging is turned on only when the mediation logger is enabled.
     */
    override fun onStart() {
        adapterStarted.set(true)

        if (Logger.isEnabled()) {
            AdRegistration.enableLogging(true)
        }
    }

    override fun getNetwork(): Network = Network.AMAZON

    /**
     * Compared with the semantic version cut out of the marketing string in
     * isIntegratedVersionBelowMinimum.
     */
    public override fun getMinimumSupportedVersion(): String = "9.6.0"

    override fun getMarketingVersion(): String = AdRegistration.getVersion()

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> = EnumSet.of(
        Constants.AdType.BANNER,
        Constants.AdType.REWARDED,
        Constants.AdType.INTERSTITIAL,
    )

    override fun getAreCredentialsAvailable(): Boolean = true

    /**
     * For a reported aps-android-9.8.2-b, the prefix is dropped and the text before the next dash
     * is kept, giving 9.8.2, which is at least 9.6.0, and the check is then negated. If the prefix
     * is absent, substringAfter keeps the whole string, which is then cut at its first dash.
     */
    override fun isIntegratedVersionBelowMinimum(): AutoRequestConfig {
        // the reported version looks like "aps-android-<semver>-<suffix>"
        return genericUtils.isSemVersionEqualOrGreaterThan(
            marketingVersionSafely.substringAfter("aps-android-").substringBefore("-"),
            minimumSupportedVersion,
        ).negate()
    }

    override fun getActivities(): List<String> = emptyList()

    override fun getPermissions(): List<String> = listOf(
        "android.permission.INTERNET",
        "android.permission.ACCESS_NETWORK_STATE",
        "android.permission.ACCESS_WIFI_STATE",
    )

    override fun getHasTestMode(): Boolean = true

    /**
     * When the SDK singleton already exists, read through reflection, its testMode field is set
     * directly, so the setting can change on an existing instance; only when no instance exists
     * does it call the public enableTesting.
     */
    override fun setTestMode(testModeValue: Boolean) {
        val instance =
            ReflectionUtils.getFieldValue(
                AdRegistration::class.java.name,
                "adRegistrationInstance",
            ) as AdRegistration?

        if (instance != null) {
            try {
                ReflectionUtils.getAccessibleField(instance.javaClass, "testMode")?.set(
                    instance,
                    testModeValue,
                )
            } catch (e: IllegalAccessException) {
                // An IllegalAccessException is swallowed and its stack trace is printed only with
                // logging on, so the test mode stays as it was.
                if (Logger.isEnabled()) {
                    e.printStackTrace()
                }
            }
        } else {
            AdRegistration.enableTesting(testModeValue)
        }
    }

    override fun getTestModeInfo(): Pair<String, Boolean> {
        return Pair("", AdRegistration.isTestMode())
    }

    /**
     * Depends solely on the class-path check in getAdapterDisabledReason.
     */
    override fun isOnBoard(): Boolean {
        return adapterDisabledReason == null
    }

    /**
     * Probes for a single SDK class; if it is absent the SDK counts as not integrated, and null
     * lets isOnBoard report true.
     */
    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        val classToCheck = "com.amazon.device.ads.DtbConstants"
        if (!Utils.classExists(classToCheck)) {
            Logger.debug(
                "AmazonAdapter - %s not 'on board': class %s not found in the class path. " +
                        "Make sure you've declared the Amazon Aps dependency correctly.",
                marketingName,
                classToCheck,
            )
            return AdapterDisabledReason.SDK_NOT_INTEGRATED
        }
        return null
    }

    override fun muteAdsOnStart(mute: Boolean) {
        // no-op
    }

    override fun setGdprConsent(gdprConsent: Int) {
        // no-op
    }

    override fun isAdapterStartAsync(): Boolean {
        return true
    }

    override fun getCredentialsInfo(): List<Pair<String, String>> {
        return emptyList()
    }

    override fun getInstanceNameResource(): Int {
        return R.string.fb_ts_network_instance_slot_uuid
    }

    override fun getIconResource(): Int {
        return R.drawable.fb_ic_network_amazon
    }

    companion object {
        /**
         * Width and height pairs: leaderboard for tablets, standard banner for phones, and MREC
         * when that size is requested; getStateMachine and performNetworkFetch choose among them
         * the same way.
         */
        private val LEADERBOARD_SIZE = Pair(728, 90)
        private val BANNER_SIZE = Pair(320, 50)
        private val MREC_SIZE = Pair(300, 250)

        /**
         * Returns -1.0 for any key missing from the decoded table, so an unknown price point gets
         * a negative price instead of an exception.
         */
        private fun lookupPricePoint(adapter: AmazonAdapter, encodedPricePoint: String): Double {
            return adapter.pricePoints[encodedPricePoint] ?: -1.0
        }
    }

    override fun isMRECSupported(): Boolean = true

    /**
     * Only a machine in the ready state counts as a cached request.
     */
    override fun isRequestCached(fetchStateMachine: FetchStateMachine): Boolean {
        return fetchStateMachine.state == FetchState.ready
    }

    /**
     * Looks up an existing machine by ad type, instance id and the placement id from
     * placementIdProvider, then by its state either reuses it, replaces it, or reloads its slot
     * and reuses it. When nothing matches, or the chosen branch yields null, the base class
     * supplies the machine.
     */
    override fun getStateMachine(
        fetchStateMap: FetchStateMap,
        fetchOptions: FetchOptions,
        elapsedRealTime: Long
    ): FetchStateMachine? {
        FetchCacheKey(
            fetchOptions.adType,
            fetchOptions.networkInstanceId,
            placementIdProvider.getPlacementIdForPmnLoad(fetchOptions, this)
        ).let { fetchCacheKey ->
            fetchStateMap.stateMachines[fetchCacheKey]?.let { match ->
                when (match.state) {
                    null -> {
                        // no state recorded
                        match
                    }
                    // A failed entry is removed so that the new request starts fresh. Its future
                    // gets a CANCELED failure only if trySetState accepts the transition, and the
                    // base class then builds the replacement.
                    FetchState.failed -> {
                        // remove failed future if request for the same slot as the on failed one is fetched
                        fetchStateMap.stateMachines.remove(fetchCacheKey)?.let { failedMatch ->
                            val failure = FetchFailure(
                                RequestFailure.CANCELED,
                                "The request was canceled"
                            )
                            if (failedMatch.trySetState(FetchState.failed)) {
                                Logger.debug("${failedMatch.fetchOptions.networkName} - ${failedMatch.fetchOptions.adType} - setting failure $failure")
                                failedMatch.future.set(failedMatch.adapter.getFailedFetchResult(failure))
                            }
                        }
                        super.getStateMachine(fetchStateMap, fetchOptions, elapsedRealTime)
                    }
                    // A machine that is still loading is returned as it is, after the shared
                    // slotLoader, if set, is asked to reload the slot for this instance.
                    FetchState.loading -> {
                        match.apply {
                            when (fetchOptions.adType) {
                                Constants.AdType.BANNER -> {
                                    // A null banner size falls into the else branch and is treated
                                    // like any size other than MREC; for example, a phone request
                                    // without MREC reloads at 320 by 50.
                                    val (width, height) = fetchOptions.internalBannerOptions?.bannerSize.let {
                                        when (it) {
                                            BannerSize.MREC -> MREC_SIZE
                                            else -> {
                                                if (fetchOptions.isTablet()) LEADERBOARD_SIZE else BANNER_SIZE
                                            }
                                        }
                                    }
                                    APSAdapter.slotLoader
                                        ?.loadAPSBannerSlot(
                                            fetchOptions.networkInstanceId,
                                            width,
                                            height
                                        )
                                }
                                Constants.AdType.INTERSTITIAL -> {
                                    APSAdapter.slotLoader
                                        ?.loadAPSInterstitialSlot(fetchOptions.networkInstanceId)
                                }
                                Constants.AdType.REWARDED -> {
                                    APSAdapter.slotLoader
                                        ?.loadAPSRewardedSlot(fetchOptions.networkInstanceId)
                                }
                                else -> {
                                    // no op
                                }
                            }
                        }
                    }
                    else -> match
                }?.let { return it }
            }
        }

        // Reached when no machine matched the key or a branch above produced null.
        return super.getStateMachine(fetchStateMap, fetchOptions, elapsedRealTime)
    }

    /**
     * Creates the result future and returns it at once. The two guards and unsupported ad types
     * set a failure on it synchronously, while supported types pass it to a request object handed
     * to APSAdapter.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val resultFuture = SettableFuture.create<DisplayableFetchResult>()
        val adType = fetchOptions.adType
        val networkInstanceId = fetchOptions.networkInstanceId

        // An empty slot UUID counts as a configuration error and is reported before the shared
        // slot loader is checked.
        if (networkInstanceId.isEmpty()) {
            resultFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "No slot UUID found."
                    )
                )
            )
            return resultFuture
        }

        // The same shared slotLoader that getStateMachine uses; when it is missing there is no
        // handler for bid information, so the fetch fails as INTERNAL.
        val slotLoader = APSAdapter.slotLoader
        if (slotLoader == null) {
            resultFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "bidInfo callback handler missing"
                    )
                )
            )
            return resultFuture
        }

        when (adType) {
            Constants.AdType.BANNER -> {
                // On a tablet without an MREC request this gives 728 by 90, and on a phone 320 by
                // 50.
                val (width, height) = fetchOptions.internalBannerOptions?.bannerSize.let {
                    when (it) {
                        BannerSize.MREC -> MREC_SIZE
                        else -> {
                            if (fetchOptions.isTablet()) LEADERBOARD_SIZE else BANNER_SIZE
                        }
                    }
                }

                // Width and height go both to the bid call and to the request object, which also
                // gets the UI executor, the shared wrapper and the price lookup.
                APSAdapter.fetchBannerBid(
                    networkInstanceId,
                    width,
                    height,
                    ApsBannerRequest(
                        width,
                        height,
                        screenUtils,
                        fetchOptions,
                        resultFuture,
                        uiThreadExecutorService,
                        context,
                        activityProvider,
                        adRegistrationHelper,
                        pricePointLookup
                    )
                )
            }

            // Unlike the banner request, the interstitial and rewarded fetchers also get the
            // background executor service.
            Constants.AdType.INTERSTITIAL -> {
                APSAdapter.fetchInterstitialBid(
                    networkInstanceId,
                    BidAdFetcher(
                        resultFuture,
                        uiThreadExecutorService,
                        context,
                        activityProvider,
                        adRegistrationHelper,
                        fetchOptions,
                        executorService,
                        pricePointLookup
                    )
                )
            }

            // Rewarded uses ApsFetcher instead of BidAdFetcher, with the same arguments in the
            // same order.
            Constants.AdType.REWARDED -> {
                APSAdapter.fetchRewardedBid(
                    networkInstanceId,
                    ApsFetcher(
                        resultFuture,
                        uiThreadExecutorService,
                        context,
                        activityProvider,
                        adRegistrationHelper,
                        fetchOptions,
                        executorService,
                        pricePointLookup
                    )
                )
            }

            else -> {
                // The ad type name is upper-cased with Locale.ROOT, so the message does not change
                // with the device locale.
                resultFuture.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.INTERNAL,
                            "Unsupported ad format " +
                                    adType.toString().uppercase(Locale.ROOT)
                        )
                    )
                )
            }
        }

        return resultFuture
    }
}
