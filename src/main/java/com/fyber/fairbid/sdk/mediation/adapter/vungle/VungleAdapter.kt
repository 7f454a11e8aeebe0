/*
 * Connects the mediation layer to the Vungle ads SDK. It reads the app ID from configuration,
 * starts the SDK, forwards privacy flags and loads banner, interstitial and rewarded ads on
 * request. onInit must run before onStart and getProgrammaticSessionInfo, because both read the
 * lateinit appId that onInit assigns. performNetworkFetch returns a SettableFuture at once and
 * passes it to a new cached-ad object for each request. For interstitial and rewarded ads, the
 * companion functions build the SDK ad on the UI-thread executor and attach the listener before
 * calling load. Privacy calls made before the SDK is initialized are stored in gdprConsent and
 * cpraConsent instead of being sent.
 */
package com.fyber.fairbid.sdk.mediation.adapter.vungle

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.fyber.fairbid.AdActivityRegistry
import com.fyber.fairbid.PlacementShow
import com.fyber.fairbid.StartFailureReason
import com.fyber.fairbid.VungleActivityTracker
import com.fyber.fairbid.VungleAdApiWrapper
import com.fyber.fairbid.VungleCachedBannerAd
import com.fyber.fairbid.VungleCachedInterstitialAd
import com.fyber.fairbid.VungleInitListener
import com.fyber.fairbid.VungleInterstitialListener
import com.fyber.fairbid.VungleRewardedAdListener
import com.fyber.fairbid.VungleRewardedCachedAd
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.ContextReference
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
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.abstr.getBiddingOnlyTestModeInfo
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.vungle.ads.AdConfig
import com.vungle.ads.InterstitialAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.VungleAds
import com.vungle.ads.VunglePrivacySettings
import com.vungle.ads.VungleWrapperFramework
import java.lang.ref.SoftReference
import java.util.EnumSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

@Suppress("unused")
class VungleAdapter @Keep @JvmOverloads constructor(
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
    placementIdProvider: FetchCacheKeyPlacementIdProvider,
    val apiWrapper: VungleAdApiWrapper = VungleAdApiWrapper.default,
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
    placementIdProvider,
),
    ProgrammaticNetworkAdapter {

    /**
     * Fixed identity of this adapter, together with its icon and the string resource used to label
     * instance IDs.
     */
    override val network = Network.VUNGLE
    override val iconResource = R.drawable.fb_ic_network_liftoff_monetize
    override val instanceNameResource = R.string.fb_ts_network_instance_placement_reference_id
    /**
     * Read from the SDK on each access, so it reports the SDK version actually linked in.
     */
    override val marketingVersion: String
        get() = VungleAds.getSdkVersion()

    /**
     * Lowest Vungle SDK version this adapter declares it works with, kept as a plain version
     * string.
     */
    override val minimumSupportedVersion = "7.5.0"
    /**
     * The value is interpolated as is: a missing configuration or key gives the entry "App ID:
     * null".
     */
    override val credentialsInfo: List<String>
        get() {
            val appId = configuration?.getValue("app_id")
            return listOf("App ID: $appId")
        }
    /**
     * True only when the "app_id" entry is present and not empty, which is the same condition
     * onInit enforces.
     */
    override val areCredentialsAvailable: Boolean
        get() = !isConfigEmpty("app_id")

    /**
     * Assigned only in onInit. Reading it earlier, in onStart or getProgrammaticSessionInfo,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var appId: String
    /**
     * Set through setTestMode and reported by getTestModeInfo.
     */
    var testMode: Boolean = false

    // Kept until the SDK is started
    var gdprConsent = -1
    /**
     * Null means no CPRA choice has been received before start. Otherwise it holds the raw opt-out
     * flag, not the value later sent to the SDK.
     */
    var cpraConsent: Boolean? = null

    /**
     * Used by interstitial and rewarded fetches. It must be assigned before one of those fetches
     * runs, since reading a lateinit property before assignment throws.
     */
    lateinit var globalConfig: AdConfig

    /**
     * Start finishes asynchronously: VungleAds.init in onStart only receives a listener, so
     * startup does not complete within onStart itself.
     */
    override fun isAdapterStartAsync(): Boolean = true

    override fun getPermissions(): List<String> = AdActivityRegistry.permissions
    override fun getActivities(): List<String> = AdActivityRegistry.activities
    override fun getAllAdTypeCapabilities(): EnumSet<AdType> = AdActivityRegistry.AD_TYPE_CAPABILITIES

    /**
     * Builds the bidding session info from the network name, the configured app ID and a bidding
     * token fetched from the SDK on each call.
     */
    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo {
        val bidToken = VungleAds.getBiddingToken(context)
        return ProgrammaticSessionInfo(network.name, appId, bidToken)
    }

    /**
     * Banner, interstitial and rewarded are the three formats handled in performNetworkFetch; any
     * other type falls to its error branch.
     */
    override fun getAllProgrammaticAdTypeCapabilities() =
        EnumSet.of(
            AdType.INTERSTITIAL,
            AdType.REWARDED,
            AdType.BANNER,
        )

    /**
     * Fails fast when the app ID is null or empty. For example, an "app_id" of "" throws
     * AdapterException with NOT_CONFIGURED, and nothing after it runs.
     */
    override fun onInit() {
        appId = configuration?.getValue("app_id").let {
            if (it.isNullOrEmpty()) {
                throw AdapterException(StartFailureReason.NOT_CONFIGURED, "Vungle App ID not present.")
            }
            it
        }
        Logger.debug("LiftOffMonetizeAdapter - initAppId() $appId")

        // Turns on verbose Android log tags for the SDK only while this SDK's own Logger is
        // enabled.
        if (Logger.isEnabled()) {
            System.setProperty("log.tag.Vungle", "VERBOSE")
            System.setProperty("log.tag.VungleDevice", "VERBOSE")
            System.setProperty("log.tag.VungleDebug", "VERBOSE")
        }

        // Tells the Vungle SDK which wrapper framework and version is calling it.
        VungleAds.setIntegrationName(VungleWrapperFramework.fyber, "3.62.0")

        // Track the activities so the one showing the ad can be used on clicks
        (activityProvider as ContextReference).application
            ?.registerActivityLifecycleCallbacks(VungleActivityTracker(this))
    }

    /**
     * COPPA status is set before VungleAds.init so that the child flag is already in place when
     * the SDK starts.
     */
    override fun onStart() {
        val isChild = user.isChild

        Logger.debug("LiftOffMonetizeAdapter - setting COPPA flag with the value of ${isChild}")
        VunglePrivacySettings.setCOPPAStatus(isChild)

        VungleAds.init(context, appId, VungleInitListener(this))
    }

    /**
     * Held softly, so the activity can still be garbage collected. get() then returns null.
     */
    var interceptedActivity: SoftReference<Activity>? = null
    /**
     * Ignores the activity argument and passes the intercepted one instead. If none was stored or
     * it has been collected, super receives null.
     */
    override fun fullscreenAdClickedAction(
        adFormat: AdType,
        placementShow: PlacementShow,
        activity: Activity?,
    ) {
        val interceptedAct = interceptedActivity?.get()
        Logger.warn("LiftOffMonetizeAdapter [Snoopy] - disregard the global activity, use the one intercepted here: $interceptedAct")
        super.fullscreenAdClickedAction(adFormat, placementShow, interceptedAct)
    }

    /**
     * Returns the future immediately. On the ad-type branches, the future is handed to the cached
     * ad or its listener rather than being set here; only the error branches set it directly.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<FetchResult> {
        val future = SettableFuture.create<FetchResult>()
        val adType = fetchOptions.adType

        val placement = fetchOptions.networkInstanceId

        // Covers both null and "" instance IDs, ending the request with a configuration error
        // before any ad object is created.
        if (TextUtils.isEmpty(placement)) {
            // No placement found, skipping this ad type...
            future.set(DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")))
            return future
        }
        when (adType) {
            // A banner with a programmatic ad loads from its markup through loadPmn; otherwise it
            // does a regular load. Either call runs on the calling thread.
            AdType.BANNER ->
                VungleCachedBannerAd(
                    context,
                    placement,
                    uiThreadExecutorService,
                    screenUtils,
                    apiWrapper,
                ).let { cachedBannerAd ->
                    fetchOptions.pmnAd?.let { pmnAd ->
                        cachedBannerAd.loadPmn(pmnAd, future)
                    } ?: run {
                        cachedBannerAd.load(future)
                    }
                }
            // The interstitial object is created on the calling thread, but the SDK ad is built
            // and loaded on the UI-thread executor.
            AdType.INTERSTITIAL ->
                VungleCachedInterstitialAd(
                    context,
                    placement,
                    globalConfig,
                    apiWrapper,
                ).let { ad ->
                    uiThreadExecutorService.submit {
                        loadInterstitial(
                            fetchOptions,
                            this,
                            ad,
                            future
                        )
                    }
                }
            // Same flow as interstitial, using the rewarded cached ad and loadRewarded.
            AdType.REWARDED ->
                VungleRewardedCachedAd(
                    context,
                    placement,
                    globalConfig,
                    apiWrapper,
                ).let { ad ->
                    uiThreadExecutorService.submit {
                        loadRewarded(
                            fetchOptions,
                            this,
                            ad,
                            future
                        )
                    }
                }
            else ->
                future.set(DisplayableFetchResult(FetchFailure(RequestFailure.UNKNOWN, "Unknown ad type - $adType")))
        }
        return future
    }

    /**
     * After initialization, 1 sends GDPR consent, 0 sends refusal, and any other value (for
     * example -1) changes nothing. Before initialization, any value, including -1, is stored.
     */
    override fun setGdprConsent(consent: Int) {
        Logger.debug("LiftOffMonetizeAdapter - setGdprConsent() - $consent")

        if (isInitialized()) {
            when (consent) {
                1 ->
                    VunglePrivacySettings.setGDPRStatus(true, "1.0.0")
                0 ->
                    VunglePrivacySettings.setGDPRStatus(false, "1.0.0")
            }
        } else {
            Logger.debug(
                "LiftOffMonetizeAdapter - setGdprConsent() - $marketingName : ($canonicalName) does not support setting the GDPR consent before starting. Keeping it for after start..."
            )
            gdprConsent = consent
        }
    }

    /**
     * The SDK flag is the inverse of the opt-out flag: cpraOptOut(true) sends
     * setCCPAStatus(false). Before initialization, the raw flag is stored instead.
     */
    override fun cpraOptOut(isEnabled: Boolean) {
        Logger.debug("LiftOffMonetizeAdapter - cpraOptOut() - $isEnabled")

        if (isInitialized()) {
            VunglePrivacySettings.setCCPAStatus(!isEnabled)
        } else {
            Logger.debug(
                "LiftOffMonetizeAdapter - cpraOptOut() - $marketingName : ($canonicalName) does not support setting the CPRA consent before starting. Keeping it for after start..."
            )
            cpraConsent = isEnabled
        }
    }

    override fun muteAdsOnStart(muted: Boolean) {
        // intentionally blank
    }

    override fun setTestMode(isTestModeEnabled: Boolean) {
        testMode = isTestModeEnabled
    }

    /**
     * Checks by class name whether the Vungle SDK is on the classpath, without loading any of its
     * APIs directly.
     */
    override fun isOnBoard(): Boolean = Utils.classExists("com.vungle.ads.VungleAds")
    override fun getInterceptor(): AbstractInterceptor = VungleInterceptor

    /**
     * Builds the test-mode info from the testMode field, which is the flag last set through
     * setTestMode.
     */
    override fun getTestModeInfo() =
        getBiddingOnlyTestModeInfo(testMode)

    override fun getHasTestMode() = true

    /**
     * While an ad from this network is on screen, programmatic fetches are limited according to
     * the BANNER_INSTANCE constraint.
     */
    override fun programmaticFetchConstraintsWhileShowing(): FetchConstraintsWhileOnScreen {
        return FetchConstraintsWhileOnScreen.BANNER_INSTANCE
    }

    /**
     * This and the next two overrides explicitly pick the ProgrammaticNetworkAdapter
     * implementation with super<...>, rather than any inherited one.
     */
    override fun isBiddingRetrievalProcessAsync(): Boolean {
        return super<ProgrammaticNetworkAdapter>.isBiddingRetrievalProcessAsync()
    }

    override fun provideTestModePmnInstanceId(
        adType: Constants.AdType?,
        instanceId: String?
    ): String? {
        return super<ProgrammaticNetworkAdapter>.provideTestModePmnInstanceId(adType, instanceId)
    }

    override fun supportsProgrammatic(
        networkName: String?,
        adUnitFormat: MediationRequest?,
        instanceId: String?
    ): Boolean {
        return super<ProgrammaticNetworkAdapter>.supportsProgrammatic(
            networkName,
            adUnitFormat,
            instanceId
        )
    }

    /**
     * Each fetch builds a new cached-ad object and SDK ad, so loads for the same placement do not
     * share state here.
     */
    override fun getSupportsMultiplePmnLoadsPerPlacement(): Boolean = true

    companion object {

        /**
         * Each branch builds a new InterstitialAd from the cached ad's context, instanceId and
         * globalConfig. It sets the listener before calling load, so any callback from the load
         * reaches a listener that holds the future.
         */
        fun loadInterstitial(
            fetchOptions: FetchOptions,
            adapter: VungleAdapter,
            cachedInterstitialAd: VungleCachedInterstitialAd,
            future: SettableFuture<FetchResult>
        ) {
            fetchOptions.pmnAd?.let { pmnAd ->
                Logger.debug(
                    "VungleCachedInterstitialAd - loadPmn() called. PMN = $pmnAd"
                )

                // The markup is kept on the cached ad and then passed to load, so the programmatic
                // branch loads that specific bid.
                cachedInterstitialAd.adMarkup = pmnAd.getMarkup()

                cachedInterstitialAd.ad = InterstitialAd(
                    context = cachedInterstitialAd.context,
                    placementId = cachedInterstitialAd.instanceId,
                    adConfig = cachedInterstitialAd.globalConfig
                ).apply {
                    adListener = VungleInterstitialListener(cachedInterstitialAd, future)
                    load(cachedInterstitialAd.adMarkup)
                }
            } ?: run {
                // Without a programmatic ad, load() is called with no markup, so the SDK fetches
                // for the placement on its own.
                Logger.debug(
                    "VungleCachedInterstitialAd - load() called"
                )
                cachedInterstitialAd.ad = InterstitialAd(
                    context = cachedInterstitialAd.context,
                    placementId = cachedInterstitialAd.instanceId,
                    adConfig = cachedInterstitialAd.globalConfig
                ).apply {
                    adListener = VungleInterstitialListener(cachedInterstitialAd, future)
                    load()
                }
            }
        }

        /**
         * Works like loadInterstitial but with RewardedAd and the cached ad's adConfig. The early
         * return keeps the regular-load branch from also running after a programmatic load.
         */
        fun loadRewarded(
            fetchOptions: FetchOptions,
            adapter: VungleAdapter,
            cachedRewarded: VungleRewardedCachedAd,
            future: SettableFuture<FetchResult>
        ) {

            fetchOptions.pmnAd?.let { pmnAd ->
                Logger.debug(
                    "VungleCachedRewardedVideoAd - loadPmn() called. PMN = $pmnAd"
                )
                // The programmatic markup is stored in lastMarketingName, and that stored value is
                // what load receives below.
                cachedRewarded.lastMarketingName = pmnAd.getMarkup()
                cachedRewarded.ad = RewardedAd(
                    context = cachedRewarded.context,
                    placementId = cachedRewarded.instanceId,
                    adConfig = cachedRewarded.adConfig
                ).apply {
                    adListener = VungleRewardedAdListener(cachedRewarded, future)
                    load(cachedRewarded.lastMarketingName)
                }
                return
            }
            cachedRewarded.ad = RewardedAd(
                context = cachedRewarded.context,
                placementId = cachedRewarded.instanceId,
                adConfig = cachedRewarded.adConfig
            ).apply {
                adListener = VungleRewardedAdListener(cachedRewarded, future)
                load()
            }
        }
    }
}
