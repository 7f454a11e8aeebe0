/*
 * Connects the BigoAds SDK to FairBid mediation, covering interstitial, rewarded and banner ads as
 * well as programmatic bidding. onInit reads the app id and fails if it is missing. onStart then
 * settles test mode, initializes the SDK and builds the shared ExtJsonContext. performNetworkFetch
 * needs that context, so onStart must run before any fetch, and each fetch creates a new
 * format-specific FetchableAd. Two test-mode flags track what was requested and what is actually
 * in force, because the SDK's app id is fixed once it is initialized.
 */
package com.fyber.fairbid.sdk.mediation.adapter.bigoads

import listeners.ErrorReporter
import android.content.Context
import androidx.annotation.Keep
import com.fyber.fairbid.BigoAdsBannerAdapter
import com.fyber.fairbid.BigoAdsRewardedAdapter
import com.fyber.fairbid.BigoAdsApiWrapper
import com.fyber.fairbid.BigoInterstitialAdapter
import com.fyber.fairbid.ExtJsonContext
import com.fyber.fairbid.FetchableAd
import com.fyber.fairbid.StartFailureReason
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.concurrency.FutureUtils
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
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import org.json.JSONObject
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.ConsentOptions
import sg.bigo.ads.api.AdConfig

/**
 * The constructor is annotated with Keep and passes every dependency unchanged to NetworkAdapter.
 * This class adds the BigoAds behaviour on top and implements the programmatic interface, mostly
 * through its DefaultImpls.
 */
class BigoAdsAdapter @Keep constructor(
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
), ProgrammaticNetworkAdapter {

    /**
     * Holds whether the SDK was, or will be, initialized with the test ids. It can only change
     * before the adapter has started, in setTestMode, or inside onStart.
     */
    private var testModeActive = false

    /**
     * Holds the latest test-mode wish. When it differs from testModeActive, getTestModeInfo warns
     * that a restart is needed.
     */
    private var testModeRequested = false

    /**
     * Built in onStart and read by every fetch, so a fetch before onStart throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bigoAdsAdapterFactory: ExtJsonContext

    /**
     * Set from configuration in onInit and replaced in onStart when test mode is active. The
     * bidder session info therefore reports whichever id the SDK was initialized with.
     */
    private lateinit var appId: String

    private val bigoSdkWrapper = BigoAdsApiWrapper

    override fun getActivities() = adActivities

    override fun getAllAdTypeCapabilities() = allAdTypeCapabilitySet

    override fun getAllProgrammaticAdTypeCapabilities() = allAdTypeCapabilitySet

    /**
     * Credentials count as available only when the "app_id" configuration value is not empty.
     */
    override fun getAreCredentialsAvailable() = !isConfigEmpty("app_id")

    override fun getCredentialsInfo() = listOf(
        StringBuilder("App Id: ")
            .append(configuration?.getValue("app_id"))
            .toString()
    )

    override fun getHasTestMode() = hasTestModeSupport

    override fun getIconResource() = R.drawable.fb_ic_bigo_ads

    override fun getMarketingVersion() = BigoAdSdk.getSDKVersionName()

    override fun getMinimumSupportedVersion() = minimumSdkVersion

    override fun getNetwork() = fairBidNetwork

    override fun getPermissions() = requiredPermissions

    /**
     * Returns null when the SDK has no bidder token, so no programmatic session is offered.
     * Otherwise it pairs the network name with the current appId and the token.
     */
    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo? {
        val token = BigoAdSdk.getBidderToken()

        return if (token != null) {
            ProgrammaticSessionInfo(
                network.name,
                appId,
                token
            )
        } else null
    }

    override fun getSupportsMultiplePmnLoadsPerPlacement(): Boolean =
        ProgrammaticNetworkAdapter.DefaultImpls.getSupportsMultiplePmnLoadsPerPlacement(this)

    override fun isAdapterStartAsync() = adapterStartAsync

    override fun isBiddingRetrievalProcessAsync(): Boolean =
        ProgrammaticNetworkAdapter.DefaultImpls.isBiddingRetrievalProcessAsync(this)

    override fun isMRECSupported() = mRecSupported

    /**
     * Checks by reflection that the SDK entry class is on the classpath.
     */
    override fun isOnBoard() = Utils.classExists("sg.bigo.ads.BigoAdSdk")

    /**
     * Builds the warning text from the two test-mode flags. Example: requested true and active
     * false give the "enable… restarted" sentence, a newline, then the test-id note, with true.
     * When both flags are false, the result is an empty string and false.
     */
    override fun getTestModeInfo(): Pair<String, Boolean> {
        val testModeChangedMessage = if (testModeRequested != testModeActive) {
            String.format(
                Locale.ENGLISH,
                "In order to %s the test mode, the app must be restarted.",
                if (testModeRequested) "enable" else "disable"
            )
        } else ""

        var testModeDebugMessage = ""

        if (testModeRequested) {
            if (testModeChangedMessage.isNotEmpty()) testModeDebugMessage += "\n"
            testModeDebugMessage += "While in test mode, FairBid will use the test ids" +
                " provided in BigoAds' documentation"
        }

        val warning = testModeChangedMessage + testModeDebugMessage

        return Pair(warning, testModeRequested)
    }

    /**
     * Runs the base handling first. The SDK receives the inverse value, so optOut true gives CCPA
     * consent false.
     */
    override fun cpraOptOut(optOut: Boolean) {
        super.cpraOptOut(optOut)
        BigoAdSdk.setUserConsent(context, ConsentOptions.CCPA, !optOut)
    }

    @Throws(AdapterException::class)
    override fun onInit() {
        // orEmpty turns a missing configuration or value into "", which then falls into the
        // NOT_CONFIGURED failure below.
        appId = configuration?.getValue("app_id").orEmpty()

        if (appId.isEmpty()) {
            throw AdapterException(StartFailureReason.NOT_CONFIGURED, "No App Id provided for BigoAds.")
        }
    }

    override fun muteAdsOnStart(mute: Boolean) {
        //No support for muting ads
    }

    override fun onStart() {
        // Test mode sticks once any source enables it: the earlier flag, the stored preference, or
        // the "test_mode" config value. A null configuration yields null.toBoolean(), which is
        // false.
        testModeActive = testModeActive ||
            adapterStore.sharedPreferences.getBoolean("test_mode_enabled", false) ||
            configuration?.optValue("test_mode", "false").toBoolean()

        if (testModeActive) {
            appId = "10182906"
        }

        // Aligns the requested flag with what is actually applied, so no restart warning appears
        // right after start.
        testModeRequested = testModeActive

        // Must come after the appId swap, since the SDK keeps the id it was initialized with.
        BigoAdSdk.initialize(context, AdConfig.Builder().setAppId(appId).build(), ErrorReporter(this))

        // The JSON string records the mediation name and version, and reports marketingVersion,
        // which is the SDK version name, as the adapter version. It is passed to every fetchable
        // ad.
        bigoAdsAdapterFactory = ExtJsonContext(
            JSONObject().run {
                putOpt("mediationName", "FairBid")
                putOpt("mediationVersion", "3.62.0")
                putOpt("adapterVersion", marketingVersion)
                toString()
            },
            screenUtils
        )
    }

    override fun programmaticFetchConstraintsWhileShowing(): FetchConstraintsWhileOnScreen =
        ProgrammaticNetworkAdapter.DefaultImpls.programmaticFetchConstraintsWhileShowing(this)

    override fun provideTestModePmnInstanceId(adType: Constants.AdType, instanceId: String?) =
        ProgrammaticNetworkAdapter.DefaultImpls.provideTestModePmnInstanceId(
            this,
            adType,
            instanceId
        )


    /**
     * In test mode the configured instance id is ignored and a test id is picked from
     * placementIdsByType. Example: a rewarded programmatic load uses index 1 of the "rewarded"
     * array.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val instanceId = if (testModeActive) {
            val placementIdIndex = if (fetchOptions.isPmnLoad) 1 else 0

            placementIdsByType[when (fetchOptions.adType) {
                Constants.AdType.INTERSTITIAL -> "interstitial"
                Constants.AdType.REWARDED -> "rewarded"
                // Only the BANNER size maps to "banner". Any other size, or missing banner
                // options, falls back to "mrec".
                Constants.AdType.BANNER -> when (fetchOptions.internalBannerOptions?.bannerSize) {
                    BannerSize.BANNER -> "banner"
                    else -> "mrec"
                }
                else -> null
            }]?.get(placementIdIndex).orEmpty()
        } else fetchOptions.networkInstanceId

        // A missing id is reported as an already-completed failed future rather than an exception.
        if (instanceId.isEmpty()) {
            val fetchFailure = FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No instanceId found.")

            return SettableFuture.create<DisplayableFetchResult>().also {
                it.set(DisplayableFetchResult(fetchFailure))
            }
        }

        return if (fetchOptions.adType in listOf(
                Constants.AdType.BANNER,
                Constants.AdType.REWARDED,
                Constants.AdType.INTERSTITIAL
            )
        ) {
            // A new ad object is created for each fetch. The banner variant also receives the
            // screen utilities for sizing.
            val fetchable: FetchableAd = when (fetchOptions.adType) {
                Constants.AdType.INTERSTITIAL -> BigoInterstitialAdapter(instanceId, bigoAdsAdapterFactory.extJsonString)
                Constants.AdType.REWARDED -> BigoAdsRewardedAdapter(instanceId, bigoAdsAdapterFactory.extJsonString)
                Constants.AdType.BANNER -> BigoAdsBannerAdapter(
                    instanceId,
                    bigoAdsAdapterFactory.extJsonString,
                    bigoAdsAdapterFactory.screenUtils
                )
                else -> throw IllegalArgumentException("Cannot provide adapter for type ${fetchOptions.adType}")
            }

            return fetchable.fetch(fetchOptions)
        } else SettableFuture.create<DisplayableFetchResult>().also {
            it.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "Unsupported ad type")))
        }
    }

    override fun setGdprConsent(consent: Int) {
        // Only the value 1 counts as GDPR consent; any other integer is sent as no consent.
        BigoAdSdk.setUserConsent(context, ConsentOptions.GDPR, consent == 1)
    }

    override fun setTestMode(testMode: Boolean) {
        testModeRequested = testMode

        // Before the adapterStarted future reports true, the change applies at once. After start,
        // only the requested flag moves, and getTestModeInfo reports that a restart is needed.
        if (!FutureUtils.getOrDefault(adapterStarted, false)) testModeActive = testMode
    }

    override fun supportsProgrammatic(fetchableInstanceId: String?, request: MediationRequest, mAdType: String?) =
        ProgrammaticNetworkAdapter.DefaultImpls.supportsProgrammatic(
            this,
            fetchableInstanceId,
            request,
            mAdType
        )

    companion object {
        // Serves as both the general and the programmatic ad type capability set.
        private val allAdTypeCapabilitySet = EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.REWARDED,
            Constants.AdType.BANNER
        )

        private val requiredPermissions = listOf(
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"
        )

        private val fairBidNetwork = Network.BIGO_ADS

        private const val mRecSupported = true

        private const val hasTestModeSupport = true

        private const val minimumSdkVersion = "4.1.2"

        // Activity class names from the SDK, reported through getActivities.
        private val adActivities = listOf(
            "sg.bigo.ads.ad.splash.AdSplashActivity",
            "sg.bigo.ads.ad.splash.LandscapeAdSplashActivity",
            "sg.bigo.ads.api.AdActivity",
            "sg.bigo.ads.core.mraid.MraidVideoActivity"
        )

        private const val adapterStartAsync = true

        // Test placement ids per ad format: index 0 for regular loads, index 1 for programmatic loads
        private val placementIdsByType = mapOf(
            "banner" to arrayOf("10182906-10156618", "10182906-10026726"),
            "mrec" to arrayOf("10182906-10151323", "10182906-10192212"),
            "interstitial" to arrayOf("10182906-10158798", "10182906-10022215"),
            "rewarded" to arrayOf("10182906-10001431", "10182906-10163778")
        )

        // Marks the adapter as started by completing its adapterStarted future. From then on,
        // setTestMode no longer changes testModeActive.
        @JvmStatic
        fun onSdkInitialized(adapter: BigoAdsAdapter) {
            Logger.debug("BigoAdsAdapter - BigoAdsSdk initialized")

            adapter.adapterStarted.set(true)
        }
    }
}
