/*
 * Connects the Unity Ads SDK to the mediation framework by subclassing NetworkAdapter and
 * answering its hooks. onInit reads the test-mode flag and checks that the SDK is supported and
 * that a game ID is configured. onStart then commits mediation and privacy metadata and starts the
 * SDK asynchronously with a listener built around the adapter. The consent hooks write further
 * MetaData entries. performNetworkFetch turns each FetchOptions into a future: empty placements,
 * unknown types and programmatic (pmn) requests fail at once, banners load through their cached-ad
 * object, and interstitial and rewarded ads load through UnityAds.load with a listener that holds
 * the future.
 */
package com.fyber.fairbid.sdk.mediation.adapter.unityads

import android.Manifest
import android.content.Context

import androidx.annotation.Keep

import com.fyber.fairbid.AdapterDisabledReason
import com.fyber.fairbid.StartFailureReason
import com.fyber.fairbid.UnityAdsApiWrapper
import com.fyber.fairbid.UnityAdsInitListener
import com.fyber.fairbid.UnityBannerCachedAd
import com.fyber.fairbid.UnityCachedAd
import com.fyber.fairbid.UnityFullscreenLoadListener
import com.fyber.fairbid.UnityInterstitialCachedAd
import com.fyber.fairbid.UnityRewardedCachedAd
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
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
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ads.metadata.MetaData

import java.util.EnumSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class UnityAdsAdapter @Keep @JvmOverloads constructor(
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
    private val apiWrapper: UnityAdsApiWrapper = UnityAdsApiWrapper()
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
     * testMode is the requested value. testModeApplied is the value handed to UnityAds.initialize,
     * which reads it only once in onStart, so a later change cannot reach the running SDK.
     */
    private var testMode = false
    private var testModeApplied = false

    override fun getNetwork(): Network {
        return Network.UNITYADS
    }

    override fun getMarketingVersion(): String {
        return UnityAds.getVersion()
    }

    override fun getMinimumSupportedVersion(): String {
        return "4.9.2"
    }

    override fun getHasTestMode(): Boolean {
        return true
    }

    override fun getInterceptor(): AbstractInterceptor {
        return UnityAdsInterceptor
    }

    override fun isOnBoard(): Boolean {
        return getAdapterDisabledReason() == null
    }

    override fun getTestModeInfo(): Pair<String, Boolean> {
        // A mismatch arises only when setTestMode runs after start. For example, starting with
        // false and then calling setTestMode(true) leaves testMode=true and testModeApplied=false,
        // so the message asks for a restart to enable test mode. When the two match, the message
        // is empty.
        val needsRestartMessage = testMode != testModeApplied
        val visibleMessage = if (needsRestartMessage) {
            "In order to ${if (testMode) "enable" else "disable"} test mode, the app must be restarted."
        } else {
            ""
        }
        return Pair(visibleMessage, testMode)
    }

    override fun setTestMode(enabled: Boolean) {
        this.testMode = enabled
        // The applied value only changes while the adapter has not started yet
        if (FutureUtils.getOrDefault(getAdapterStarted(), false).not()) {
            this.testModeApplied = enabled
        }
    }

    override fun getPermissions(): List<String> {
        return listOf(
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
        )
    }

    override fun onInit() {
        // Either source turns test mode on, and a stored preference of true wins even when the
        // configuration says "false". A missing "test_mode" value defaults to "false". Kotlin's
        // toBoolean is true only for "true", ignoring case, so any other text counts as false.
        testMode = adapterStore.sharedPreferences.getBoolean(
            "test_mode_enabled",
            false
        ) || (configuration?.optValue("test_mode", "false")?.toBoolean() == true)

        // Before start both flags agree, so getTestModeInfo shows no restart message.
        testModeApplied = testMode

        // Both checks run after the flag is read, so testMode is set even when init throws. The
        // exception carries SDK_NOT_FOUND for an unsupported device and NOT_CONFIGURED for a null
        // or empty game_id.
        if (UnityAds.isSupported().not()) {
            throw AdapterException(
                StartFailureReason.SDK_NOT_FOUND,
                "UnityAds is not supported on this device"
            )
        }

        if (configuration?.getValue("game_id").isNullOrEmpty()) {
            throw AdapterException(
                StartFailureReason.NOT_CONFIGURED,
                "UnityAds Game ID not found"
            )
        }
    }

    override fun onStart() {
        // The mediator's name and version are committed before UnityAds.initialize is called, so
        // they are already stored when the SDK starts.
        val metaData = MediationMetaData(context)
        metaData.setName("FairBid")
        metaData.setVersion("3.62.0")

        // The non-behavioral flag is false only when the advertising ID is enabled and the user is
        // not a child. Either condition alone makes it true.
        val coppaEnabled = isAdvertisingIdDisabled || user.isChild

        Logger.debug("UnityAdsAdapter - setting COPPA flag with the value of $coppaEnabled")

        metaData.set("user.nonbehavioral", coppaEnabled)
        metaData.commit()

        // The game_id is read again here; onInit has already rejected null or empty values. The
        // call returns before initialization finishes. UnityAdsInitListener receives the adapter
        // itself, which fits isAdapterStartAsync returning true.
        UnityAds.initialize(
            context,
            configuration?.getValue("game_id"),
            testModeApplied,
            UnityAdsInitListener(this@UnityAdsAdapter)
        )

        // Debug mode follows the logger's state at start time and is set only after initialize has
        // been called.
        UnityAds.setDebugMode(Logger.isEnabled())
    }

    override fun getIconResource(): Int {
        return R.drawable.fb_ic_network_unityads
    }

    override fun getActivities(): List<String> {
        return listOf(
            "com.unity3d.services.ads.adunit.AdUnitActivity",
            "com.unity3d.services.ads.adunit.AdUnitTransparentActivity",
            "com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity",
            "com.unity3d.services.ads.adunit.AdUnitSoftwareActivity"
        )
    }

    override fun getInstanceNameResource(): Int {
        return R.string.fb_ts_network_instance_placement_id
    }

    /**
     * Start is asynchronous because onStart returns before the SDK reports that initialization is
     * complete.
     */
    override fun isAdapterStartAsync() = true

    override fun getCredentialsInfo(): List<String> {
        return listOf("Game ID: ${configuration?.getValue("game_id")}")
    }

    /**
     * This uses the same "game_id" key that onInit requires, so reported credentials and start
     * validation agree.
     */
    override fun getAreCredentialsAvailable(): Boolean {
        return !isConfigEmpty("game_id")
    }

    /**
     * The class is looked up by name, so no Unity Ads type is touched when the dependency is
     * absent. isOnBoard is true only when this returns null.
     */
    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        return if (Utils.classExists("com.unity3d.ads.UnityAds").not()) {
            Logger.debug(
                "UnityAdsAdapter - %s not 'on board': class %s not found in the class path. " +
                        "Make sure you've declared the Unity Ads dependency correctly.",
                getMarketingName(), "com.unity3d.ads.UnityAds",
            )
            AdapterDisabledReason.SDK_NOT_INTEGRATED
        } else {
            // All is good
            null
        }
    }

    override fun setGdprConsent(gdprConsent: Int) {
        val metaData = MetaData(context)

        // A value of 0 stores false and 1 stores true. Any other value stores nothing, yet the
        // commit below still runs on the empty MetaData.
        when (gdprConsent) {
            0 -> metaData.set(
                "gdpr.consent",
                false
            )
            1 -> metaData.set(
                "gdpr.consent",
                true
            )
            else -> {
            }
        }
        metaData.commit()
    }

    override fun cpraOptOut(optOut: Boolean) {
        // The base handling runs first, and then the SDK receives the inverted value.
        super.cpraOptOut(optOut)

        val metaData = MetaData(context)
        // we inject the opposite value, i.e. optOut = true -> consent = false, and optOut = false -> consent = true
        metaData.set("privacy.consent", optOut.not())
        metaData.commit()
    }

    /**
     * Exactly three types are offered. UNKNOWN is left out, and performNetworkFetch answers it
     * with an INTERNAL failure.
     */
    override fun getAllAdTypeCapabilities(): EnumSet<AdType> {
        val allAdTypeCapabilities = EnumSet.noneOf(
            AdType::class.java
        )

        allAdTypeCapabilities.add(AdType.INTERSTITIAL)
        allAdTypeCapabilities.add(AdType.REWARDED)
        allAdTypeCapabilities.add(AdType.BANNER)

        return allAdTypeCapabilities
    }

    /**
     * The returned future may already be set when this returns, for configuration, unknown-type or
     * pmn failures. Otherwise it is completed later by the banner load or by the fullscreen load
     * listener, so callers cannot assume it is done on return.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val adType = fetchOptions.adType
        val networkInstanceId = fetchOptions.networkInstanceId
        val fetchFuture = SettableFuture.create<DisplayableFetchResult>()

        // An empty instance ID fails with CONFIGURATION_ERROR before any cached-ad object is built
        // or any SDK call is made.
        if (networkInstanceId.isEmpty()) {
            fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "No placement found."
                    )
                )
            )
            return fetchFuture
        }

        // The when covers every AdType. Only the interstitial and rewarded branches yield a value;
        // the banner and unknown branches return from the method themselves.
        val unityCachedAd: UnityCachedAd = when (adType) {
            AdType.INTERSTITIAL -> {
                UnityInterstitialCachedAd(
                    networkInstanceId,
                    activityProvider,
                    executorService
                )
            }
            AdType.REWARDED -> {
                UnityRewardedCachedAd(
                    networkInstanceId,
                    activityProvider,
                    executorService
                )
            }
            AdType.BANNER -> {
                // Banners take the UI-thread executor and the screen utilities, while fullscreen
                // ads take the scheduled executor.
                val bannerCachedAd =
                    UnityBannerCachedAd(
                        networkInstanceId,
                        screenUtils,
                        activityProvider,
                        uiThreadExecutorService
                    )
                val pmnAd = fetchOptions.pmnAd

                // Programmatic banner requests resolve as NO_FILL without calling the SDK.
                if (pmnAd != null) {
                    Logger.debug("UnityAdsBannerCachedAd - loadPmn() called. PMN = $pmnAd")
                    fetchFuture.set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.NO_FILL,
                                "Unity Ads does not support programmatic banners yet."
                            )
                        )
                    )
                    return fetchFuture
                }

                // The future is handed to the banner object to complete, and the method returns
                // without waiting.
                bannerCachedAd.load(fetchFuture)
                return fetchFuture
            }
            AdType.UNKNOWN -> {
                fetchFuture.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.INTERNAL,
                            "Unknown ad format"
                        )
                    )
                )
                return fetchFuture
            }
        }

        // Only interstitial and rewarded reach this point, so every non-interstitial type here is
        // rewarded.
        val logTag = if (adType == AdType.INTERSTITIAL) "UnityAdsInterstitialCachedAd" else "UnityAdsRewardedCachedAd"

        val pmnAd = fetchOptions.pmnAd

        // As with banners, pmn requests get NO_FILL, and the message embeds the ad type's string
        // form.
        if (pmnAd != null) {
            Logger.debug("$logTag - loadPmn() called. PMN = $pmnAd")

            fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.NO_FILL,
                        "Unity Ads does not support programmatic $adType yet."
                    )
                )
            )

            return fetchFuture
        }

        Logger.debug(logTag + " - load() called")

        // The listener holds both the future and the cached ad. The SDK is asked to load by
        // instanceId, which is the non-empty network instance ID checked above.
        UnityAds.load(
            unityCachedAd.instanceId,
            UnityFullscreenLoadListener(fetchFuture, unityCachedAd)
        )

        return fetchFuture
    }

    /**
     * Mute requests are ignored and make no SDK call.
     */
    override fun muteAdsOnStart(shouldMute: Boolean) {
        // nothing to do here
    }
}
