/*
 * Bridges FairBid mediation to the Google Mobile Ads SDK. Concrete subclasses supply the SDK
 * wrapper, log tag and fetcher, while this base handles start-up, per-fetch request configuration
 * and adapter gating. onInit registers configured test devices, and onStart may turn off mediation
 * adapter initialization before initializing the SDK, whose callback flips adapterStarted. Test
 * device ids live in a companion list shared by every instance; setTestMode raises a flag that the
 * next banner, rewarded or interstitial fetch consumes when it rewrites the global MobileAds
 * request configuration. Activity listeners from createActivityInterceptor check that a resumed
 * AdActivity shows the expected ad type, then store metadata pulled from it under the instance
 * uid.
 */
package com.fyber.fairbid.sdk.mediation.adapter.google

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.annotation.Keep
import com.fyber.fairbid.ActivityResumedListener
import com.fyber.fairbid.AdMobAdapterBase
import com.fyber.fairbid.AdOverlayMetadataInterceptor
import com.fyber.fairbid.AdUtils
import com.fyber.fairbid.AdapterDisabledReason
import com.fyber.fairbid.BenchmarkUtils
import com.fyber.fairbid.FairBidConfig
import com.fyber.fairbid.FetchableAd
import com.fyber.fairbid.TestDeviceIds
import com.fyber.fairbid.TriState
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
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
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import java.util.EnumSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LoadCallback is used here only in the adapter parameter type of createNetworkFetcher. Every
 * constructor argument except googleInterceptor is passed on to NetworkAdapter, and
 * googleInterceptor is also exposed as the interceptor override.
 */
internal abstract class GoogleBaseNetworkAdapter<Request : AdRequest, LoadCallback : Any> @Keep constructor(
    val googleInterceptor: AdOverlayMetadataInterceptor,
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
    context, activityProvider, clockHelper, fetchResultFactory, adImageReporter, screenUtils,
    executorService, uiThreadExecutorService, locationProvider, genericUtils, deviceUtils,
    fairBidListenerHandler, placementsHandler, onScreenAdTracker, user, placementIdProvider
) {

    companion object {
        /**
         * Shared by all adapter instances. Each enabling call to setTestMode appends the hashed
         * id, even if it is already present, and each disabling call removes one occurrence.
         */
        private val testDeviceIds = ArrayList<String>()
        /**
         * Set by setTestMode and cleared by compareAndSet in performNetworkFetch, so only the
         * first fetch after a change pushes the list into the request configuration.
         */
        private val testDeviceIdsChanged = AtomicBoolean(false)

        // Runs the block and, when benchmarking is enabled, logs how long it took.
        private inline fun <T> withTimelineInfo(tag: String, block: () -> T): T {
            // When benchmarking is off, the block runs with no clock reads or logging.
            if (!BenchmarkUtils.enabled.value) {
                return block()
            }
            val startTime = System.currentTimeMillis()
            val result = block()
            Logger.debug(BenchmarkUtils.timing(tag, startTime, System.currentTimeMillis()).toLogMessage())
            return result
        }

        /**
         * Success callback of the activity listener, run only after matchesAdType accepted the
         * activity. The instance ids are passed lazily so the interceptor computes them only if it
         * reads them. When extraction yields no uid (first is null), nothing is stored; otherwise
         * second is stored as metadata for that uid and ad type.
         */
        @JvmStatic
        private fun processAdActivity(
            adapter: GoogleBaseNetworkAdapter<*, *>,
            adType: Constants.AdType,
            activity: Activity
        ) {
            val interceptor = adapter.googleInterceptor
            // Lazy, so the instance ids are only collected when needed.
            val lazyInstanceIds = lazy { getAllInstanceIds(adapter) }

            withTimelineInfo(interceptor.logTag + " - processAdActivity") {
                val extractedParams = interceptor.extractFromActivity(activity, lazyInstanceIds)

                extractedParams.first?.let { uid ->
                    interceptor.storeMetadataForInstance(adType, uid, extractedParams.second)
                }
            }
        }

        /**
         * Passed as the SDK initialize callback in onStart, so adapterStarted turns true only once
         * Google reports initialization done.
         */
        @JvmStatic
        private fun markAdapterStarted(adapter: GoogleBaseNetworkAdapter<*, *>) {
            adapter.adapterStarted.set(true)
        }

        /**
         * Every failure along the parcel, web view holder and ad type chain collapses to UNKNOWN,
         * as does any activity that is not an AdActivity. For example, an AdActivity whose parcel
         * has no web view holder yields UNKNOWN and so does not match INTERSTITIAL. A null adType
         * never matches, because the extracted value is never null.
         */
        @JvmStatic
        private fun matchesAdType(
            adapter: GoogleBaseNetworkAdapter<*, *>,
            adType: Constants.AdType?,
            activity: Activity
        ): Boolean {
            val googleInterceptor = adapter.googleInterceptor

            val extractedAdType = if (activity !is AdActivity) {
                Constants.AdType.UNKNOWN
            } else {
                withTimelineInfo(googleInterceptor.logTag + " - getAdTypeFromActivity") {
                    googleInterceptor.getAdOverlayInfoParcel(activity)?.let { parcel ->
                        googleInterceptor.extractWebViewHolder(parcel)?.let { holder ->
                            googleInterceptor.extractAdType(holder)
                        } ?: Constants.AdType.UNKNOWN
                    } ?: Constants.AdType.UNKNOWN
                }

            }

            return extractedAdType == adType
        }

        /**
         * Collects the instance id of each placement registered under this network's name or its
         * aliases.
         */
        @JvmStatic
        private fun getAllInstanceIds(adapter: GoogleBaseNetworkAdapter<*, *>): List<String> {
            return adapter.getAllPlacementsForNameAndAliases().map { placementModel ->
                placementModel.instanceId
            }
        }
    }

    private val mrecSupported: Boolean = true
    private val adapterStartAsync: Boolean = true
    /**
     * Stays -1 until setGdprConsent is called; only the value 0 adds the non-personalized flag to
     * fetch requests.
     */
    private var gdprConsent = -1
    private val testDeviceHelper = AdUtils
    /**
     * Cached hashed Android id for this instance. It is filled lazily by getTestModeInfo or
     * setTestMode once the adapter is initialized and stays null before that.
     */
    private var testDeviceId: String? = null

    override val interceptor: AbstractInterceptor = googleInterceptor

    /**
     * Called before each direct MobileAds call in this class, with its return value ignored there.
     */
    abstract fun getSdkWrapper(): AdMobAdapterBase

    abstract val logTag: String

    /**
     * Called once per supported fetch; performNetworkFetch returns the future produced by
     * fetchWhenStarted on the result.
     */
    abstract fun createNetworkFetcher(
        adType: Constants.AdType,
        additionalParams: Bundle,
        context: Context,
        activityProvider: ActivityProvider,
        uiThreadExecutorService: ExecutorService,
        executorService: ScheduledExecutorService,
        adapter: GoogleBaseNetworkAdapter<Request, LoadCallback>
    ): FetchableAd

    /**
     * The listener watches the activities named by getActivities and uses matchesAdType as the
     * verifier and processAdActivity as the success callback, with executorService passed in.
     */
    fun createActivityInterceptor(adType: Constants.AdType): ActivityResumedListener {
        return ActivityResumedListener(
            activitiesList = getActivities(),
            activityProvider = activityProvider,
            successCallback = { activity -> processAdActivity(this, adType, activity) },
            activityVerifier = { activity -> matchesAdType(this, adType, activity) },
            executorService = executorService
        )
    }

    override fun getActivities(): List<String> {
        return listOf("com.google.android.gms.ads.AdActivity")
    }

    /**
     * True when the manifest carries a non-empty Google application id meta-data value.
     */
    override fun getAreCredentialsAvailable(): Boolean {
        return getApplicationId().isNotEmpty()
    }

    override fun getCredentialsInfo(): List<String> {
        return listOf("App ID: ${getApplicationId()}")
    }

    override fun getInstanceNameResource(): Int {
        return R.string.fb_ts_network_instance_ad_unit_id
    }

    /**
     * Also feeds the version checks in getAdapterDisabledReason and the log line in
     * setGdprConsent.
     */
    override fun getMarketingVersion(): String {
        getSdkWrapper()
        return MobileAds.getVersion().toString()
    }

    override fun getMinimumSupportedVersion(): String {
        // Matches the lowest version that getAdapterDisabledReason accepts.
        return "22.5.0"
    }

    override fun getPermissions(): List<String> {
        return listOf(
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET"
        )
    }

    /**
     * Before initialization the id stays null, so this returns (null, false). After it, the second
     * value tells whether the hashed id is currently in the shared test list.
     */
    override fun getTestModeInfo(): Pair<String?, Boolean> {
        if (isInitialized && (testDeviceId.isNullOrEmpty())) {
            testDeviceId = testDeviceHelper.getHashedAndroidId(context)
        }

        return testDeviceId.let { deviceId ->
            Pair(deviceId, testDeviceIds.contains(deviceId))
        }
    }

    override fun isAdapterStartAsync(): Boolean {
        return adapterStartAsync
    }

    override fun isMRECSupported(): Boolean {
        return mrecSupported
    }

    override fun onInit() {
        // With no configuration, nothing is registered. A missing key registers the empty default.
        configuration?.optValue("test_device_ids", "")?.let {
            TestDeviceIds.register(it)
        }
    }

    override fun onStart() {
        // The default "true" means a configuration without this key disables mediation adapter
        // initialization. With a null configuration, null.toBoolean() is false, so it is left
        // enabled.
        if (configuration?.optValue(
                "disableMediationAdapterInitialization",
                "true"
            ).toBoolean()
        ) {
            getSdkWrapper()
            MobileAds.disableMediationAdapterInitialization(context)
        }

        getSdkWrapper().initialize(context = context, callback = {
            markAdapterStarted(this@GoogleBaseNetworkAdapter)
        })
    }

    /**
     * An empty instance id, or an ad type other than banner, rewarded or interstitial, returns an
     * already completed failed future without touching the SDK.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val adType = fetchOptions.adType
        if (fetchOptions.networkInstanceId.isEmpty()) {
            return SettableFuture.create<DisplayableFetchResult>().also { future ->
                future.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.CONFIGURATION_ERROR,
                            "Ad Unit not found."
                        )
                    )
                )
            }
        }

        when (adType) {
            Constants.AdType.BANNER, Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL -> {
                // Shadows the companion list. It is non-null only for the fetch that wins the
                // compareAndSet, so later fetches keep whatever ids the current configuration
                // already holds, because the builder starts from it.
                var testDeviceIds: List<String>? =
                    if (testDeviceIdsChanged.compareAndSet(true, false)) {
                        GoogleBaseNetworkAdapter.testDeviceIds
                    } else {
                        null
                    }

                // A child user forces the child-directed tag even when the advertising id is not
                // disabled. Otherwise the tag is UNSPECIFIED rather than FALSE.
                val isAdvertisingIdDisabled = this.isAdvertisingIdDisabled || user.isChild

                Logger.debug(
                    this.logTag
                            + "NetworkAdapter - setting COPPA flag with the value of "
                            + isAdvertisingIdDisabled
                )

                getSdkWrapper()
                // Rewrites the process-wide MobileAds configuration on every supported fetch, so
                // the last fetch's COPPA value applies to all later Google requests.
                MobileAds.getRequestConfiguration().toBuilder().apply {
                    if (testDeviceIds != null) {
                        setTestDeviceIds(testDeviceIds)
                    }

                    setTagForChildDirectedTreatment(
                        if (isAdvertisingIdDisabled) {
                            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        } else {
                            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
                        }
                    )
                }.build().let {
                    MobileAds.setRequestConfiguration(it)
                }

                return createNetworkFetcher(
                    adType = adType,
                    additionalParams = Bundle().apply {
                        putString("platform_name", "fyber")
                        // Consent 1 or the unset -1 leaves npa out.
                        if (gdprConsent == 0) {
                            // Non Personalized Ads
                            putString("npa", "1")
                        }
                    },
                    context = context,
                    activityProvider = activityProvider,
                    uiThreadExecutorService = uiThreadExecutorService,
                    executorService = executorService,
                    adapter = this
                ).fetchWhenStarted(fetchOptions)
            }

            else -> {
                return SettableFuture.create<DisplayableFetchResult>().also { future ->
                    future.set(
                        DisplayableFetchResult(
                            FetchFailure(RequestFailure.UNKNOWN, "Unknown ad type")
                        )
                    )
                }
            }
        }
    }

    /**
     * Only stored here; it takes effect in the extras bundle of the next fetch.
     */
    override fun setGdprConsent(gdprConsent: Int) {
        Logger.debug("${network.marketingName} SDK v${getMarketingVersion()} called with gdprConsent = $gdprConsent")
        this.gdprConsent = gdprConsent
    }

    /**
     * Disabling, or enabling with no id yet, removes one occurrence of the cached id if it is
     * present. The flag is raised in every case, even when the list did not change.
     */
    override fun setTestMode(testModeEnabled: Boolean) {
        if (isInitialized && (testDeviceId.isNullOrEmpty())) {
            testDeviceId = testDeviceHelper.getHashedAndroidId(context)
        }

        val testDeviceId = this.testDeviceId
        if (testModeEnabled && !testDeviceId.isNullOrEmpty()) {
            testDeviceIds.add(testDeviceId)
        } else {
            testDeviceIds.indexOf(testDeviceId).let { index ->
                if (index > -1) {
                    testDeviceIds.removeAt(index)
                }
            }
        }
        testDeviceIdsChanged.set(true)
    }

    /**
     * Muting also sets app volume to 0, and unmuting restores it to 1.
     */
    override fun muteAdsOnStart(muted: Boolean) {
        getSdkWrapper()
        MobileAds.setAppMuted(muted)
        MobileAds.setAppVolume(if (muted) 0f else 1f)
    }

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.BANNER,
            Constants.AdType.REWARDED
        )
    }

    /**
     * Returns null when the adapter may run. A missing AdActivity class yields SDK_NOT_INTEGRATED;
     * otherwise the SDK version picks the required API level.
     */
    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        if (!Utils.classExists("com.google.android.gms.ads.AdActivity")) {
            return AdapterDisabledReason.SDK_NOT_INTEGRATED
        }

        val adapterVersion = getMarketingVersion()

        // Examples: "23.1.0" requires level 21 and "22.6.0" requires 19. "22.4.0", or any
        // comparison that is not TriState.TRUE, gives null, which logs the unsupported version and
        // yields false.
        val adapterMinimumOsRequirementsMet =
            when {
                TriState.TRUE == genericUtils.isSemVersionEqualOrGreaterThan(
                    adapterVersion,
                    "23.0.0"
                ) -> 21

                TriState.TRUE == genericUtils.isSemVersionEqualOrGreaterThan(
                    adapterVersion,
                    "22.5.0"
                ) -> 19

                else -> null
            }?.let { apiLevel ->
                Logger.info("$logTag - Running $marketingName SDK v. $adapterVersion, it requires API level of $apiLevel")
                FairBidConfig(apiLevel).isApiLevelSupported
            } ?: run {
                Logger.info("$logTag - Using unsupported version $adapterVersion of $marketingName SDK, the adapter won't start")
                false
            }

        if (!adapterMinimumOsRequirementsMet) {
            return AdapterDisabledReason.MINIMUM_OS_REQUIREMENTS_NOT_MET
        }

        return null
    }

    /**
     * Only checks that the VersionInfo class is present; the version itself is judged in
     * getAdapterDisabledReason.
     */
    override fun isOnBoard(): Boolean {
        return Utils.classExists("com.google.android.gms.ads.VersionInfo")
    }

    override fun getHasTestMode(): Boolean {
        return true
    }

    /**
     * Reads the application id from the manifest meta-data. A missing meta-data bundle or key
     * gives "", and NameNotFoundException is logged and also gives "", which makes
     * getAreCredentialsAvailable false.
     */
    fun getApplicationId(): String {
        return try {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
                .metaData?.getString("com.google.android.gms.ads.APPLICATION_ID") ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error("MetaData key not found", e)
            ""
        }
    }
}
