/*
 * Connects the FairBid mediation layer to the Pangle SDK for banner, interstitial and rewarded
 * ads, including programmatic bidding. onInit must read the app id from configuration before
 * onStart uses it to build a PAGConfig and call PAGSdk.init. GDPR consent can arrive before or
 * after start: before start it is stored in a field and applied to the builder, and after start it
 * goes straight to PAGConfig. Each fetch creates a new per-format Pangle adapter and returns that
 * adapter's future. Session info for auctions combines the app id with a bidding token read fresh
 * from the SDK.
 */
package com.fyber.fairbid.sdk.mediation.adapter.pangle

import android.content.Context

import androidx.annotation.Keep

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.fyber.fairbid.AdapterDisabledReason
import com.fyber.fairbid.PangleBannerAdapter
import com.fyber.fairbid.PangleInitCallback
import com.fyber.fairbid.PangleInterstitialAdapter
import com.fyber.fairbid.PangleRewardedAdapter
import com.fyber.fairbid.StartFailureReason
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor
import com.fyber.fairbid.common.concurrency.FutureUtils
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

import java.util.EnumSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class PangleAdapter @Keep constructor(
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
     * Set only through setTestMode and read only by testModeInfo. It has no effect on how fetches
     * or the SDK start behave.
     */
    private var testMode: Boolean = false
    /**
     * Null until onInit runs. Once onInit returns without throwing, it holds a non-empty value
     * that onStart, credentialsInfo and getProgrammaticSessionInfo then read.
     */
    private var appId: String? = null

    // -1 means no consent value was received before the adapter started
    private var gdprConsent: Int = -1

    /**
     * Read from the SDK on every session-info request, so each auction gets a current token.
     */
    private val biddingToken: String?
        get() = PAGSdk.getBiddingToken()

    override val network: Network
        get() = Network.PANGLE

    override val marketingVersion: String
        get() = PAGSdk.getSDKVersion()

    /**
     * This and allProgrammaticAdTypeCapabilities return the same shared set, so every supported
     * format is also offered programmatically.
     */
    override val allAdTypeCapabilities: EnumSet<Constants.AdType>
        get() = supportedAdTypes

    override val allProgrammaticAdTypeCapabilities: EnumSet<Constants.AdType>
        get() = supportedAdTypes

    override val minimumSupportedVersion: String
        get() = "7.2.0.5"

    override val iconResource: Int
        get() = R.drawable.fb_ic_network_pangle

    override val interceptor: AbstractInterceptor
        get() = PangleInterceptor

    override val activities: List<String>
        get() = listOf(
            "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
            "com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity",
            "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
            "com.bytedance.sdk.openadsdk.activity.TTDelegateActivity",
            "com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity"
        )

    override val permissions: List<String>
        get() = listOf(
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WAKE_LOCK"
        )

    /**
     * onStart only calls PAGSdk.init with a PangleInitCallback that holds this adapter. The start
     * outcome is therefore not known when onStart returns.
     */
    override val isAdapterStartAsync: Boolean = true

    override val testModeInfo
        get() = getBiddingOnlyTestModeInfo(testMode)

    /**
     * True only when the classpath check in adapterDisabledReason finds the Pangle SDK class.
     */
    override val isOnBoard: Boolean
        get() = adapterDisabledReason == null

    /**
     * Checks the raw configuration key rather than the appId field, so it can be true before
     * onInit has run.
     */
    override val areCredentialsAvailable: Boolean
        get() = !isConfigEmpty("app_id")

    override val credentialsInfo: List<String>
        get() = listOf("App id: $appId")

    override val adapterDisabledReason: AdapterDisabledReason?
        get() {
            // The class is looked up by its name. When the Pangle dependency is absent, the
            // adapter reports SDK_NOT_INTEGRATED and logs an error instead of reaching SDK calls.
            if (!Utils.classExists("com.bytedance.sdk.openadsdk.api.init.PAGSdk")) {
                Logger.error(
                    "PangleAdapter - $canonicalName not 'on board': class com.bytedance.sdk.openadsdk.api.init.PAGSdk " +
                        "not found in the class path. Make sure you've declared the $marketingName dependency."
                )
                return AdapterDisabledReason.SDK_NOT_INTEGRATED
            }
            return null
        }

    /**
     * A null or empty "app_id" throws NOT_CONFIGURED. Because of this check, onStart never builds
     * a config without an app id.
     */
    @Throws(AdapterException::class)
    override fun onInit() {
        appId = configuration?.getValue("app_id")
        if (appId.isNullOrEmpty()) {
            throw AdapterException(
                StartFailureReason.NOT_CONFIGURED,
                "$marketingName's app id is not present."
            )
        }
    }

    /**
     * Multi-process support is turned off and texture views are turned on. The user data string
     * tags the SDK with the mediation name and an adapter version.
     */
    override fun onStart() {
        val builder = PAGConfig.Builder()
            .appId(appId)
            .supportMultiProcess(false)
            .useTextureView(true)
            .setUserData("[{\"name\":\"mediation\",\"value\":\"FairBid\"},{\"name\":\"adapter_version\",\"value\":\"3.62.0\"}]")

        // Consent stored before start is translated to Pangle's value; other values leave it unset
        val pangleGdprConsent: Int? = when (gdprConsent) {
            // FairBid and Pangle use opposite values. A stored 0 becomes Pangle 1, and a stored 1
            // becomes 0. The default -1, or any other value, skips setGDPRConsent entirely.
            0 -> 1
            1 -> 0
            else -> null
        }
        if (pangleGdprConsent != null) {
            builder.setGDPRConsent(pangleGdprConsent)
        }

        Logger.debug("PangleAdapter - setting COPPA flag with the value of ${user.isChild}")
        // isChild true gives setPAConsent(0), and false gives 1. This value is set on every start,
        // whatever the stored GDPR state is.
        builder.setPAConsent(if (!user.isChild) 1 else 0)

        val config = builder.build()
        PAGSdk.init(context, config, PangleInitCallback(this))
    }

    /**
     * Always returns a future. Configuration problems and unsupported types come back as an
     * already-completed failure rather than as an exception.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val result = SettableFuture.create<DisplayableFetchResult>()
        val adType = fetchOptions.adType
        val placementId = fetchOptions.networkInstanceId
        // isBlank also rejects ids made only of whitespace, for example "  ", not just the empty
        // string.
        if (placementId.isBlank()) {
            val failedReason = FetchFailure(
                RequestFailure.CONFIGURATION_ERROR,
                "Slot Id not found."
            )
            result.set(DisplayableFetchResult(failedReason))
            return result
        }
        return when (adType) {
            // Only the interstitial and rewarded adapters receive the context, activity provider
            // and executors. The banner adapter gets just the placement id.
            Constants.AdType.BANNER -> {
                val adapter = PangleBannerAdapter(placementId)
                adapter.load(fetchOptions)
            }
            Constants.AdType.INTERSTITIAL -> {
                val adapter = PangleInterstitialAdapter(
                    placementId,
                    context,
                    activityProvider,
                    uiThreadExecutorService,
                    executorService
                )
                adapter.loadAd(fetchOptions)
            }
            Constants.AdType.REWARDED -> {
                val adapter = PangleRewardedAdapter(
                    placementId,
                    context,
                    activityProvider,
                    uiThreadExecutorService,
                    executorService
                )
                adapter.load(fetchOptions)
            }
            else -> {
                // This branch catches any ad type outside the three in supportedAdTypes.
                val failedReason = FetchFailure(
                    RequestFailure.UNKNOWN,
                    "Unknown ad type - $adType"
                )
                result.set(DisplayableFetchResult(failedReason))
                result
            }
        }
    }

    /**
     * A null appId is sent as an empty string. The bidding token may be null if the SDK returns
     * none.
     */
    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo =
        ProgrammaticSessionInfo(network.name, appId ?: "", biddingToken)

    /**
     * adapterStarted counts as false while its future is not yet complete, so consent arriving
     * mid-start is stored for onStart. After start, the value is applied directly with the same
     * swap, for example 1 becomes PAGConfig.setGDPRConsent(0). Values other than 0 and 1 are
     * ignored. The stored field is not updated on this path.
     */
    override fun setGdprConsent(gdprConsent: Int) {
        if (FutureUtils.getOrDefault(adapterStarted, false) as Boolean) {
            when (gdprConsent) {
                0 -> PAGConfig.setGDPRConsent(1)
                1 -> PAGConfig.setGDPRConsent(0)
            }
        } else {
            this.gdprConsent = gdprConsent
        }
    }

    override fun setTestMode(isTest: Boolean) {
        testMode = isTest
    }

    override fun muteAdsOnStart(mute: Boolean) {
    }

    /**
     * Pangle always reports test-mode support. What the mode covers is decided by
     * getBiddingOnlyTestModeInfo.
     */
    override fun getHasTestMode(): Boolean = true

    companion object {
        /**
         * These three types match the explicit branches in performNetworkFetch, and both
         * capability properties share this one instance.
         */
        private val supportedAdTypes: EnumSet<Constants.AdType> =
            EnumSet.of(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER)
    }
}
