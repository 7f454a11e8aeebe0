/*
 * Connects the HyBid (Verve) SDK to the mediation framework as a network adapter that also takes
 * part in programmatic bidding. onInit reads the app_token and bidder_app_id credentials from the
 * configuration and rejects a setup where both are empty. onStart then sets the COPPA flag and
 * initialises HyBid with whichever credential is present, and the start outcome arrives later
 * through the companion's onInitialisationResult. performNetworkFetch routes each fetch by ad type
 * to a per-format ad class, choosing a programmatic or a zone variant by whether the options carry
 * a programmatic ad. GDPR consent set before start is held in pendingGdprConsent and applied once
 * initialisation succeeds.
 */
package com.fyber.fairbid.sdk.mediation.adapter.verve

import listeners.ErrorReporter

import android.app.Application
import android.content.Context

import androidx.annotation.Keep

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.VerveSdkApiWrapper
import com.fyber.fairbid.HyBidCachedAd
import com.fyber.fairbid.VerveCachedInterstitialAd
import com.fyber.fairbid.VerveZoneAd
import com.fyber.fairbid.VerveAdFetcher
import com.fyber.fairbid.VerveZoneAd2
import com.fyber.fairbid.FairBidConfig
import com.fyber.fairbid.AdapterDisabledReason
import com.fyber.fairbid.StartFailureReason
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

import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.vpaid.enums.AudioState

class VerveAdapter @Keep constructor(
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
     * Start is asynchronous: onStart completes adapterStarted itself only when the context is not
     * an Application, and otherwise the result is set later by onInitialisationResult.
     */
    override val isAdapterStartAsync: Boolean = true

    override val allAdTypeCapabilities: EnumSet<Constants.AdType>
        get() = EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.REWARDED,
            Constants.AdType.BANNER
        )
    override val network: Network = Network.VERVE

    /**
     * True when at least one credential is non-empty. For example, appToken null and bidderAppId
     * "42" gives true, while both null or empty gives false, the same condition onInit rejects.
     */
    override val areCredentialsAvailable: Boolean
        get() = !(appToken.isNullOrEmpty() && bidderAppId.isNullOrEmpty())

    /**
     * Reads the values straight from configuration rather than from the cached fields. The token
     * prints as "null" when the configuration or key is absent, while the bidder id prints as
     * empty text.
     */
    override val credentialsInfo: List<String>
        get() = listOf(
            "App auth token: ${configuration?.getValue(APP_TOKEN)}",
            "Bidder app id: ${configuration?.getValue(BIDDER_APP_ID).orEmpty()}"
        )

    /**
     * Asks utils for the SDK's version using the class name and constant name declared below, with
     * "not found" as the fallback text.
     */
    override val marketingVersion: String
        get() = utils._getValueWithoutInlining(
            VERVE_CLASS_TRICK_TO_AVOID_INLINING,
            VERVE_VERSION_CONSTANT_INLINING_TRICK,
            "not found"
        )

    override val iconResource: Int = R.drawable.fb_ic_network_verve

    override val minimumSupportedVersion: String = "2.15.0"

    override val permissions: List<String> = emptyList()

    /**
     * Verve activities that must be declared in the Manifest file of the host application.
     */
    override fun getActivities(): List<String> = listOf(
        "net.pubnative.lite.sdk.interstitial.activity.MraidInterstitialActivity",
        "net.pubnative.lite.sdk.interstitial.activity.VastInterstitialActivity",
        "net.pubnative.lite.sdk.rewarded.activity.VastRewardedActivity",
    )

    /**
     * Verification of all relevant requirements that must be met at all time for this adapter to
     * be able to operate.
     */
    override fun getAdapterDisabledReason(): AdapterDisabledReason? = when {
        // The checks run in order, so a missing SDK class is reported before any OS version
        // shortfall.
        !utils._classExists("net.pubnative.lite.sdk.HyBid") -> {
            Logger.debug("VerveAdapter - %s not 'on board': class %s not found in the class path. " +
                "Make sure you've declared the Verve dependency correctly.",
                marketingName,
                "net.pubnative.lite.sdk.HyBid"
            )
            AdapterDisabledReason.SDK_NOT_INTEGRATED
        }
        // The OS requirement comes from fairBidConfig, which is built below with the value it
        // checks against.
        !fairBidConfig.isMinimumOsVersionMet() -> AdapterDisabledReason.MINIMUM_OS_REQUIREMENTS_NOT_MET
        else -> null
    }

    /**
     * Whether this adapter can be used, i.e. [getAdapterDisabledReason] found no reason to disable it.
     */
    override fun isOnBoard(): Boolean = adapterDisabledReason == null

    /**
     * Applies the passed current mute status value to the audio for all Verve ad types
     * that support it. The way to achieve this with the SDK is by passing it a muted/unmuted [AudioState] value.
     */
    override fun muteAdsOnStart(mute: Boolean) {
        HyBid.setVideoAudioStatus(if (mute) AudioState.MUTED else AudioState.ON)
    }

    override fun onInit() {
        // Both credentials are cached here for onStart, the fetches and the session info. Either
        // one alone is enough to continue.
        appToken = configuration?.getValue(APP_TOKEN)
        bidderAppId = configuration?.getValue(BIDDER_APP_ID)
        if (appToken.isNullOrEmpty() && bidderAppId.isNullOrEmpty()) {
            throw AdapterException(
                StartFailureReason.NOT_CONFIGURED,
                "Verve's credentials 'app_token' and 'bidder_app_id' keys are missing or contain empty values. " +
                    "Verve adapter will not start."
            )
        }
    }

    override fun onStart() {
        // The SDK initialiser needs an Application, so a plain Context fails the start future
        // instead of throwing, and the method returns before any SDK call.
        if (context !is Application) {
            adapterStarted.setException(
                AdapterException(
                    StartFailureReason.UNKNOWN,
                    "Application Context is not of type 'Application'. It's '${context.javaClass}' " +
                        "instead. This should never happen \u2122. Verve adapter will not start."
                )
            )
            return
        }
        // Checks the cached credentials again, since onStart relies on them. This path throws
        // rather than failing the future.
        if (appToken.isNullOrEmpty() && bidderAppId.isNullOrEmpty()) {
            throw AdapterException(
                StartFailureReason.NOT_CONFIGURED,
                "Verve's credentials 'app_token' and 'bidder_app_id' keys are missing or contain empty values. " +
                    "Verve adapter will not start."
            )
        }
        // COPPA is set from the user's child status ahead of the initialize call.
        val isChild = user.isChild
        Logger.debug("VerveAdapter - setting COPPA flag with the value of $isChild")
        HyBid.setCoppaEnabled(isChild)
        // appToken is used when it is non-empty. For example, appToken "" and bidderAppId "b7"
        // initialises with "b7". The ErrorReporter receives this adapter as its argument.
        HyBid.initialize(
            if (appToken.isNullOrEmpty()) bidderAppId else appToken,
            context as Application,
            ErrorReporter(this)
        )
    }

    /**
     * Loads an ad instance for the respective adType present in [FetchOptions.getAdType]
     */
    override fun performNetworkFetch(
        fetchOptions: FetchOptions
    ): SettableFuture<DisplayableFetchResult> {
        return when {
            // An empty zone ID fails at once with a configuration error, without creating any ad
            // object, and the future is already completed when it is returned.
            fetchOptions.networkInstanceId.isEmpty() -> {
                SettableFuture.create<DisplayableFetchResult>().apply {
                    set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.CONFIGURATION_ERROR,
                                "Zone ID not found"
                            )
                        )
                    )
                }
            }
            else -> {
                val zoneNetworkInstance = fetchOptions.networkInstanceId
                when (fetchOptions.adType) {
                    // Programmatic ads are tried first; a null result falls back to a zone fetch
                    Constants.AdType.INTERSTITIAL -> {
                        // VerveCachedInterstitialAd serves options that carry a programmatic ad.
                        // Otherwise VerveZoneAd is built, which also receives the app token.
                        fetchOptions.pmnAd?.let {
                            VerveCachedInterstitialAd(
                                verveSdkApiWrapper,
                                context,
                                zoneNetworkInstance
                            ).fetch(fetchOptions)
                        } ?: VerveZoneAd(
                            verveSdkApiWrapper,
                            context,
                            zoneNetworkInstance,
                            appToken
                        ).fetch(fetchOptions)
                    }
                    // Rewarded mirrors the interstitial branch: VerveAdFetcher handles a
                    // programmatic ad, and VerveZoneAd2 with the app token handles the rest.
                    Constants.AdType.REWARDED -> {
                        fetchOptions.pmnAd?.let {
                            VerveAdFetcher(verveSdkApiWrapper, context, zoneNetworkInstance).fetch(
                                fetchOptions
                            )
                        } ?: VerveZoneAd2(
                            verveSdkApiWrapper,
                            context,
                            zoneNetworkInstance,
                            appToken
                        ).fetch(fetchOptions)
                    }
                    // Banners use one class whether or not a programmatic ad is present, and it is
                    // also given the UI-thread executor.
                    Constants.AdType.BANNER -> {
                        HyBidCachedAd(
                            verveSdkApiWrapper,
                            context,
                            zoneNetworkInstance,
                            appToken,
                            uiThreadExecutorService
                        ).fetch(fetchOptions)
                    }
                    else -> SettableFuture.create<DisplayableFetchResult>()
                        .apply {
                            set(
                                DisplayableFetchResult(
                                    FetchFailure(
                                        RequestFailure.INTERNAL,
                                        "Unknown Ad Type"
                                    )
                                )
                            )
                        }
                }
            }
        }
    }

    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo {
        // Bids carry the network's name, the bidder app id (empty when unset) and HyBid's signal
        // data, which is read fresh on each call.
        return ProgrammaticSessionInfo(
            network.name,
            bidderAppId.orEmpty(),
            HyBid.getCustomRequestSignalData()
        )
    }

    override fun getTestModeInfo(): Pair<String?, Boolean> {
        return getBiddingOnlyTestModeInfo(testModeEnabled)
    }

    override fun setTestMode(testMode: Boolean) {
        // The flag is kept locally for getTestModeInfo as well as being passed to the SDK.
        testModeEnabled = testMode
        HyBid.setTestMode(testMode)
    }

    override val hasTestMode: Boolean
        get() = true

    /**
     * Set in onInit from the configuration and null until then.
     */
    var appToken: String? = null
    var bidderAppId: String? = null
    private var testModeEnabled = false

    private val VERVE_CLASS_TRICK_TO_AVOID_INLINING = "net.pubnative.lite.sdk.HyBid"
    private val VERVE_VERSION_CONSTANT_INLINING_TRICK = "HYBID_VERSION"
    private val APP_TOKEN = "app_token"
    private val BIDDER_APP_ID = "bidder_app_id"

    /**
     * Within this class, used only for the OS check in getAdapterDisabledReason.
     */
    private val fairBidConfig = FairBidConfig(19)
    val utils = Utils()
    /**
     * One wrapper instance is shared by every ad object created in performNetworkFetch.
     */
    val verveSdkApiWrapper = VerveSdkApiWrapper()

    // GDPR consent received before the SDK finished initialising; -1 when none was set
    private var pendingGdprConsent = -1

    /**
     * Labels the instance ID as a zone ID, the same value performNetworkFetch uses as the zone.
     */
    override fun getInstanceNameResource(): Int = R.string.fb_ts_network_instance_zone_id


    companion object {

        /**
         * Completes the adapter's start future with the SDK's result. On success it hands the
         * stored consent to setGdprConsent, where a stored -1 matches neither consent branch.
         */
        @JvmStatic
        fun onInitialisationResult(adapter: VerveAdapter, success: Boolean) {
            adapter.adapterStarted.set(success)

            if (success) {
                Logger.debug("Verve Adapter - Verve finished initialization with success")
                adapter.setGdprConsent(adapter.pendingGdprConsent)
            } else {
                Logger.error("Verve Adapter - Verve finished initialization with failure")
            }
        }
    }

    override fun setGdprConsent(gdprConsent: Int) {
        Logger.debug("$marketingName SDK called with gdprConsent = $gdprConsent")
        // Before start the value is only stored, so a later call overwrites an earlier one.
        // onInitialisationResult passes it back in after a successful start.
        if (!isAdapterStarted) {
            Logger.debug("VerveAdapter - setGdprConsent() - $marketingName : ($canonicalName) " +
                "does not support setting the GDPR consent before initialising. " +
                "Keeping it for after init...")

            pendingGdprConsent = gdprConsent
            return
        }

        // 1 grants consent and 0 denies it. Any other value, such as the -1 default, changes
        // nothing.
        when (gdprConsent) {
            1 -> HyBid.getUserDataManager().grantConsent()
            0 -> HyBid.getUserDataManager().denyConsent()
        }
    }
}
