/*
 * Connects the mediation framework to the AppLovin SDK. It reports the adapter's capabilities,
 * checks the user and the SDK key, starts the SDK, and turns each fetch request into a loader for
 * that ad type, which completes a returned future. onInit must run before onStart, because onStart
 * reads the key that onInit stores. setTestMode only shapes start-up if it is called before
 * onStart. Until onStart assigns the SDK instance, every fetch fails at once. Privacy and consent
 * calls go straight to AppLovinPrivacySettings, whether or not the SDK has started.
 */
package com.fyber.fairbid.sdk.mediation.adapter.applovin

import android.content.Context

import androidx.annotation.Keep

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor
import com.fyber.fairbid.AppLovinRewardedAdapter
import com.fyber.fairbid.TestModeStartState
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.AppLovinTestModeMessages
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
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.AppLovinPrivacyHelper
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.fyber.fairbid.BannerAdFactory
import com.fyber.fairbid.StartFailureReason
import com.fyber.fairbid.AppLovinBannerAd
import com.fyber.fairbid.AppLovinInterstitialDisplay

import java.util.EnumSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class AppLovinAdapter @Keep constructor(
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

    companion object {
        /**
         * Read once, by class and field name, from AppLovinSdk.VERSION with "0" supplied as the
         * default. The value is returned as the marketing version and appears in the privacy log
         * lines.
         */
        private val sdkVersion = Utils.getValueWithoutInlining("com.applovin.sdk.AppLovinSdk", "VERSION", "0")
    }

    /**
     * Stays null until onStart runs. performNetworkFetch and muteAdsOnStart both check it before
     * use.
     */
    private var sdk: AppLovinSdk? = null
    /**
     * Read when onStart builds the init config and again by getTestModeInfo. Changing it after
     * start alters only the reported message.
     */
    private var testMode = false
    /**
     * Assigned only by onInit after validation. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sdkToken: String
    /**
     * Set by onStart to one of three states, which getTestModeInfo reports.
     */
    private var startState = TestModeStartState.NOT_STARTED_YET
    private val startAsync = true
    private val privacyHelper = AppLovinPrivacyHelper()

    override fun getIconResource(): Int =
        R.drawable.fb_ic_network_applovin

    override fun getActivities(): List<String> =
        listOf(
            "com.applovin.adview.AppLovinFullscreenActivity",
            "com.applovin.sdk.AppLovinWebViewActivity"
        )

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    /**
     * Credentials count as available only when the configuration has a non-empty sdk_key.
     */
    override fun getAreCredentialsAvailable(): Boolean = !isConfigEmpty("sdk_key")

    /**
     * If the configuration or the key is absent, the string template shows "null" here.
     */
    override fun getCredentialsInfo(): List<String> = listOf("SDK key: ${configuration?.getValue("sdk_key")}")

    override fun getInstanceNameResource(): Int = R.string.fb_ts_network_instance_zone_id

    override fun getMarketingVersion(): String = sdkVersion

    override fun getMinimumSupportedVersion(): String = "13.1.0"

    override fun getNetwork(): Network = Network.APPLOVIN

    override fun getPermissions(): List<String> = listOf("android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET")

    /**
     * Combines the start state, the current testMode flag and the advertising ID, which may be
     * null, into the message and flag that are shown.
     */
    override fun getTestModeInfo(): Pair<String, Boolean> =
        AppLovinTestModeMessages.resolveMessage(startState, testMode, idUtils.getAdvertisingIdInfo(0L)?.advertisingId)

    override fun isAdapterStartAsync(): Boolean = startAsync

    /**
     * The adapter counts as on board only when the SDK class can be found at runtime.
     */
    override fun isOnBoard(): Boolean = Utils.classExists("com.applovin.sdk.AppLovinSdk")

    override fun cpraOptOut(optOut: Boolean) {
        Logger.debug("AppLovin applovinSdk v. $sdkVersion called with cpraOptOut = $optOut")
        // An opt-out maps directly to AppLovin's do-not-sell flag.
        AppLovinPrivacySettings.setDoNotSell(optOut, context)
    }

    override fun muteAdsOnStart(muted: Boolean) {
        // The safe calls make this a no-op before onStart has assigned sdk.
        sdk?.settings?.isMuted = muted
    }

    @Throws(AdapterException::class)
    override fun onInit() {
        // Either condition blocks start-up. For example, if advertising ID is disabled (true) or
        // the user is a child (false), the result is true. The failure reason is USER_IS_A_CHILD
        // even when only the advertising ID is disabled.
        var ageRestrictedUser = isAdvertisingIdDisabled || user.isChild

        Logger.debug(
            "AppLovinAdapter - is user 'age restricted user' ?  (isAdvertisingIdDisabled || user.isChild) -> ("
                    + isAdvertisingIdDisabled + " || " + user.isChild + ") -> " + ageRestrictedUser
        )

        if (ageRestrictedUser) {
            throw AdapterException(StartFailureReason.USER_IS_A_CHILD, "User is Child. Applovin applovinSdk will not start.")
        }

        // This check comes after the age check, so a restricted user gets USER_IS_A_CHILD even
        // when the key is also missing.
        val token = configuration?.getValue("sdk_key")

        // Both a null and an empty key fail with NOT_CONFIGURED, which leaves sdkToken unassigned.
        if (token.isNullOrEmpty()) {
            throw AdapterException(StartFailureReason.NOT_CONFIGURED, "Applovin applovinSdk key is missing. Applovin applovinSdk will not start.")
        }

        sdkToken = token
    }

    override fun onStart() {
        // The builder is kept unbuilt so that the test-device IDs can still be added below.
        val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkToken, context).also {
            it.setMediationProvider("fyber")
            it.setPluginVersion("FairBid-3.62.0")
        }
        val advertisingId = idUtils.getAdvertisingIdInfo(0L)?.advertisingId

        // Test mode on with an advertising ID registers this device as a test device. Test mode on
        // without an ID starts without one and records that. Test mode off never adds test
        // devices.
        startState = if (testMode) {
            if (advertisingId != null) {
                initConfig.setTestDeviceAdvertisingIds(listOf(advertisingId))
                TestModeStartState.SDK_STARTED_WITH_TEST_MODE_ON
            } else {
                TestModeStartState.SDK_STARTED_WITH_TEST_MODE_ON_BUT_GAID_NOT_AVAILABLE
            }
        } else {
            TestModeStartState.SDK_STARTED_WITH_TEST_MODE_OFF
        }

        val config = initConfig.build()

        // sdk is assigned before initialization completes, so fetches can reach the SDK before the
        // callback sets adapterStarted to true. Verbose logging follows the framework Logger.
        sdk = AppLovinSdk.getInstance(context).apply {
            settings.setVerboseLogging(Logger.isEnabled())
            initialize(config) { adapterStarted.set(true) }
        }
    }

    override fun getInterceptor(): AbstractInterceptor = AppLovinInterceptor

    /**
     * Always returns a future. Failures such as a missing SDK, an empty instance ID, an
     * unsupported type or no foreground activity are set on it immediately. Successful paths hand
     * it to a per-type loader object.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val resultFuture = SettableFuture.create<DisplayableFetchResult>()

        sdk?.let {
            val instanceId = fetchOptions.networkInstanceId
            // An empty network instance ID becomes CONFIGURATION_ERROR before any SDK call is
            // made.
            if (instanceId.isEmpty()) {
                resultFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No instanceId found.")))
            } else {
                when (fetchOptions.adType) {
                    Constants.AdType.INTERSTITIAL -> {
                        // The display object takes the future and supplies the zone ID and
                        // listener that are used for the load.
                        val interstitialAd = AppLovinInterstitialDisplay(instanceId, context, it, resultFuture)
                        interstitialAd.sdk.adService.loadNextAdForZoneId(interstitialAd.instanceId, interstitialAd.loadListener)
                    }

                    Constants.AdType.REWARDED -> {
                        val rewardedAd = AppLovinRewardedAdapter(instanceId, context, it, resultFuture)
                        // The incentivized interstitial is created from the adapter's zone and SDK
                        // and preloaded with its listener. It is then stored on the adapter object
                        // so that the loaded instance stays reachable from it.
                        val incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(rewardedAd.instanceId, rewardedAd.sdk)
                        incentivizedInterstitial.preload(rewardedAd.loadListener)
                        rewardedAd.incentivizedInterstitial = incentivizedInterstitial
                    }

                    Constants.AdType.BANNER -> {
                        // Banners can only be loaded while an activity is in the foreground
                        if (activityProvider.foregroundActivity != null) {
                            // Each banner fetch gets a fresh, empty AdDisplay and a new
                            // BannerAdFactory. The UI executor is passed in for view work.
                            AppLovinBannerAd(instanceId, context, screenUtils, it, resultFuture, uiThreadExecutorService, AdDisplay.newBuilder().build(), BannerAdFactory()).loadAd()
                        } else {
                            resultFuture.set(DisplayableFetchResult(FetchFailure.noForegroundActivity))
                        }
                    }

                    else -> resultFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type")))
                }
            }
        } ?: resultFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "Applovin SDK wasn't started yet")))

        return resultFuture
    }

    override fun setGdprConsent(gdprConsent: Int) {
        // Only values 0 and 1 change consent. Any other value, for example -1, leaves the stored
        // consent setting untouched.
        Logger.debug("AppLovin applovinSdk v. $sdkVersion" + "ingVersion called with gdprConsent = $gdprConsent")

        when (gdprConsent) {
            0 -> AppLovinPrivacySettings.setHasUserConsent(false, context)
            1 -> AppLovinPrivacySettings.setHasUserConsent(true, context)
            else -> Unit
        }
    }

    override fun setTestMode(enabled: Boolean) {
        // This only takes effect on a later onStart, which reads the flag when it builds the init
        // config.
        testMode = enabled
    }

    override fun getHasTestMode(): Boolean = true
}
