/*
 * Connects the HyprMX ads SDK to the mediation layer as a network adapter. onInit reads the
 * distributor id from configuration and builds the session wrapper. onStart then initializes the
 * SDK on the UI-thread executor, and later fetches load interstitial, rewarded or banner ads
 * through per-type caches keyed by placement id. Consent calls fold the GDPR and CCPA values into
 * one status, held in a shared field that every SDK initialization applies again. Test mode swaps
 * in a test distributor id and fixed test placement names.
 */
package com.fyber.fairbid.sdk.mediation.adapter.hyprmx

import android.content.Context
import androidx.annotation.Keep
import com.fyber.fairbid.BenchmarkUtils
import com.fyber.fairbid.ExecutionTimer
import com.fyber.fairbid.HyprMXBannerAds
import com.fyber.fairbid.HyprMXCachedBannerAd
import com.fyber.fairbid.HyprMXCachedInterstitialAd
import com.fyber.fairbid.HyprMXCachedRewardedAd
import com.fyber.fairbid.HyprMXRewardedAdsCache
import com.fyber.fairbid.HyprMxSessionConfig
import com.fyber.fairbid.HyprmxInitListener
import com.fyber.fairbid.AdsCache
import com.fyber.fairbid.StartFailureReason
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants.AdType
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
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import java.util.EnumSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import kotlin.jvm.internal.Ref

class HyprmxAdapter @Keep constructor(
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
     * Placement names used in place of the fetch's own placement while test mode is on;
     * getTestPlacement picks one by ad type.
     */
    private val TEST_PLACEMENT_NAME_REWARDED = "Test_Android_RV"
    private val TEST_PLACEMENT_NAME_INTERSTITIAL = "Test_Android_INT"
    private val TEST_PLACEMENT_NAME_BANNER = "Test_Android_320x50"
    /**
     * Replaces the configured distributor id when setTestMode switches test mode on.
     */
    private val TEST_DISTRIBUTOR_ID = "10001905201"

    private val iconResource = R.drawable.fb_ic_network_hyprmx
    private val hasTestMode = true
    private val adapterStartAsync = true
    /**
     * SDK activity class names that getActivities returns to the caller.
     */
    private val activities: List<String> = listOf(
        "com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity",
        "com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity",
        "com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity",
        "com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity"
    )

    /**
     * Assigned only in onInit. Calling onStart, setTestMode, getTestModeInfo or
     * performNetworkFetch before that throws UninitializedPropertyAccessException.
     */
    private lateinit var hyprMXWrapper: HyprMxSessionConfig
    /**
     * -1 means no signal has been received. updateConsentStatus reads only 0 as declined and 1 as
     * given, so any other value counts as unknown.
     */
    private var gdprConsent: Int = -1
    private var ccpaConsent: Int = -1

    internal var distributorId = ""

    override fun getNetwork() = Network.HYPRMX

    override fun isOnBoard(): Boolean {
        return Utils.classExists("com.hyprmx.android.sdk.core.HyprMX")
    }

    @Throws(AdapterException::class)
    override fun onInit() {
        // A missing configuration or a missing key both yield an empty id, which fails the start
        // with NOT_CONFIGURED before the wrapper is built.
        distributorId = configuration?.getValue(DISTRIBUTOR_ID) ?: ""
        if (distributorId.isEmpty()) {
            throw AdapterException(StartFailureReason.NOT_CONFIGURED, "No Distributor ID for HyprMX.")
        }

        hyprMXWrapper = HyprMxSessionConfig(
            HyprMX,
            context,
            user,
            distributorId,
            isAdvertisingIdDisabled,
            HyprmxInitListener(this)
        )
    }

    override fun onStart() {
        // These Ref holders are shared with the ExecutionTimer, so start values written below are
        // visible when the timer logs the duration later on the UI thread.
        val startTime = Ref.LongRef()
        val startThread = Ref.ObjectRef<Thread>()
        val endTime = Ref.LongRef()
        val endThread = Ref.ObjectRef<Thread>()
        val timer = ExecutionTimer(
            endTime,
            endThread,
            "HyprmxAdapter - measuring time to call SDK initialize()…",
            startTime,
            startThread
        )
        // Start time and thread are recorded only while benchmarking is on; otherwise they keep
        // their default values.
        if (BenchmarkUtils.isEnabled) {
            startTime.element = System.currentTimeMillis()
            startThread.element = Thread.currentThread()
        }
        // Initialization runs on the UI-thread executor, so onStart returns before the SDK is
        // initialized; the listener passed in onInit reports the outcome.
        uiThreadExecutorService.execute { initializeSdk(timer, this) }
    }

    private fun updateConsentStatus() {
        // Declined wins over given. For example, GDPR 1 with CCPA 0 gives CONSENT_DECLINED, GDPR
        // -1 with CCPA 1 gives CONSENT_GIVEN, and both at -1 give CONSENT_STATUS_UNKNOWN.
        val gdprCcpa = setOf(gdprConsent, ccpaConsent)

        HyprMxSessionConfig.consentStatus = when {
            gdprCcpa.contains(0) -> ConsentStatus.CONSENT_DECLINED //any dialog
            gdprCcpa.contains(1) -> ConsentStatus.CONSENT_GIVEN
            else -> ConsentStatus.CONSENT_STATUS_UNKNOWN //default
        }

        // The status is also stored in the shared field, so the next SDK initialization applies it
        // again.
        HyprMX.setConsentStatus(HyprMxSessionConfig.consentStatus)
    }

    /**
     * With no configuration the string template prints "null" as the id.
     */
    override fun getCredentialsInfo(): List<String> =
        listOf("Distributor ID: ${configuration?.getValue(DISTRIBUTOR_ID)}")

    override fun getAreCredentialsAvailable() = !isConfigEmpty(DISTRIBUTOR_ID)

    override fun getIconResource(): Int = iconResource

    override fun getHasTestMode(): Boolean {
        return hasTestMode
    }

    override fun isAdapterStartAsync(): Boolean {
        return adapterStartAsync
    }

    override fun muteAdsOnStart(mute: Boolean) {
    }

    override fun getActivities(): List<String> {
        return activities
    }

    /**
     * The wrapper's started flag records test mode here; performNetworkFetch and getTestModeInfo
     * read it. Each toggle initializes the SDK again, with either the test or the configured
     * distributor id.
     */
    override fun setTestMode(newStatus: Boolean) {
        with(hyprMXWrapper) {
            val usedDistributorId = if (newStatus) TEST_DISTRIBUTOR_ID else distributorId
            started.set(newStatus)
            initializeSdk(this, usedDistributorId)
        }
    }

    override fun getTestModeInfo(): Pair<String, Boolean?> {
        return with(hyprMXWrapper) {
            "Using test distributorID and placements from HyprMX" to started.get()
        }
    }

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> =
        EnumSet.of(AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER)

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val fetchResult = SettableFuture.create<DisplayableFetchResult>()

        // In test mode the fetch's own placement id is ignored and the fixed test name for the ad
        // type is used.
        val networkInstanceId =
            if (hyprMXWrapper.run { started.get() }) getTestPlacement(fetchOptions.adType)
            else fetchOptions.networkInstanceId

        val adType = fetchOptions.adType
        // An empty placement resolves the future at once with a configuration error, and no cache
        // entry is made.
        if (networkInstanceId.isEmpty()) {
            val fetchFailure = FetchFailure(
                RequestFailure.CONFIGURATION_ERROR,
                "No placement found."
            )
            fetchResult.set(DisplayableFetchResult(fetchFailure))
            return fetchResult
        }

        when {
            adType === AdType.INTERSTITIAL -> {
                // A new ad is built and loaded only when no entry exists yet for this placement
                // id. Calling load inside the lambda means it runs once per new cache entry. A
                // fetch that finds an entry already cached takes that ad's fetch result.
                val cachedAd = AdsCache.ads.getOrPut(networkInstanceId) {
                    HyprMXCachedInterstitialAd(
                        hyprMXWrapper,
                        fetchResult,
                        networkInstanceId,
                        uiThreadExecutorService
                    ).also { it.load() }
                }
                // The identity check skips forwarding when the cached ad holds this very future,
                // so a future is never forwarded into itself.
                if (cachedAd.fetchFuture !== fetchResult) {
                    FutureUtils.forward(cachedAd.fetchFuture, fetchResult, executorService)
                }
            }
            adType === AdType.REWARDED -> {
                // Rewarded ads follow the same get-or-create pattern as interstitials, but in
                // their own cache object.
                val cachedAd = HyprMXRewardedAdsCache.ads.getOrPut(networkInstanceId) {
                    HyprMXCachedRewardedAd(
                        hyprMXWrapper,
                        fetchResult,
                        networkInstanceId,
                        uiThreadExecutorService
                    ).also { it.load() }
                }
                if (cachedAd.fetchFuture !== fetchResult) {
                    FutureUtils.forward(cachedAd.fetchFuture, fetchResult, executorService)
                }
            }
            adType === AdType.BANNER -> {
                // Banners receive the context, screen utilities and their cache object as well,
                // and they use the same get-or-create and forward steps.
                val cachedAd = HyprMXBannerAds.ads.getOrPut(networkInstanceId) {
                    HyprMXCachedBannerAd(
                        hyprMXWrapper,
                        context,
                        fetchResult,
                        networkInstanceId,
                        uiThreadExecutorService,
                        HyprMXBannerAds,
                        screenUtils
                    ).also { it.load() }
                }
                if (cachedAd.fetchFuture !== fetchResult) {
                    FutureUtils.forward(cachedAd.fetchFuture, fetchResult, executorService)
                }
            }
            else -> {
                // Only the three types in getAllAdTypeCapabilities reach a cache; any other type
                // fails the future immediately.
                fetchResult.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.UNKNOWN,
                            "Requested an unsupported ad type: $adType"
                        )
                    )
                )
            }
        }

        return fetchResult
    }

    override fun getMinimumSupportedVersion() = "6.4.1"

    override fun getMarketingVersion() = Utils.getValueWithoutInlining(
        "com.hyprmx.android.sdk.utility.HyprMXProperties",
        "version",
        "unknown"
    )

    override fun getPermissions(): List<String> = emptyList()

    override fun setGdprConsent(consent: Int) {
        gdprConsent = consent
        updateConsentStatus()
    }

    override fun cpraOptOut(optOut: Boolean) {
        super.cpraOptOut(optOut)
        // An opt-out maps to 0, which makes the combined status declined whatever the GDPR value
        // is.
        ccpaConsent = if (optOut) 0 else 1
        updateConsentStatus()
    }

    override fun clearCcpaString() {
        super.clearCcpaString()
        // Resetting to -1 leaves the GDPR value alone to decide the combined status.
        ccpaConsent = -1
        updateConsentStatus()
    }

    /**
     * Callers pass only the three supported types, so the fallback branch is not reached from
     * performNetworkFetch.
     */
    private fun getTestPlacement(type: AdType) = when (type) {
        AdType.INTERSTITIAL -> TEST_PLACEMENT_NAME_INTERSTITIAL
        AdType.BANNER -> TEST_PLACEMENT_NAME_BANNER
        AdType.REWARDED -> TEST_PLACEMENT_NAME_REWARDED
        else -> "Should never happen™" //never occurring
    }

    internal companion object {

        private const val DISTRIBUTOR_ID = "distributor_id"

        /**
         * Logs the time since onStart recorded its start values, then initializes with the
         * distributor id held by the wrapper.
         */
        private fun initializeSdk(timer: ExecutionTimer, adapter: HyprmxAdapter) {
            timer.logDuration()
            with(adapter.hyprMXWrapper) {
                initializeSdk(this, distributorId)
            }
        }

        private fun initializeSdk(
            hyprMXWrapper: HyprMxSessionConfig,
            distributorId: String
        ) {
            // The SDK is flagged as age-restricted when the wrapper's enabled flag is set or the
            // user is marked as a child.
            val enableCoppaFlag =
                hyprMXWrapper.enabled || hyprMXWrapper.user.isChild()
            Logger.debug("HyprMXAdapter - setting COPPA flag with the value of $enableCoppaFlag")

            hyprMXWrapper.apply {
                // Consent is set right after initialize, so a status stored by the consent calls
                // before start still reaches the SDK.
                hyprMx.initialize(context, distributorId, listener)
                hyprMx.setAgeRestrictedUser(enableCoppaFlag)
                hyprMx.setConsentStatus(HyprMxSessionConfig.consentStatus)
            }
        }
    }
}
