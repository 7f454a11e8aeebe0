/*
 * Connects the Chartboost SDK to the mediation framework as a NetworkAdapter. onInit reads app_id
 * and app_signature from the configuration, rejects blank values and registers an activity
 * lifecycle callback. onStart then starts Chartboost with those stored values and sets COPPA
 * consent and the log level, so it depends on onInit having run first. handleStartResult settles
 * the adapterStarted future with either success or the start error's exception. Fetches are routed
 * by ad type to per-format cached-ad classes, and privacy calls map GDPR and CCPA state onto
 * Chartboost data-use consent objects.
 */
package com.fyber.fairbid.sdk.mediation.adapter.chartboost

import callback.ErrorReporter

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.chartboost.sdk.events.StartError
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.COPPA
import com.chartboost.sdk.privacy.model.GDPR
import com.fyber.fairbid.AdapterDisabledReason
import com.fyber.fairbid.ChartboostActivityLifecycleCallback
import com.fyber.fairbid.ChartboostBannerCachedAd
import com.fyber.fairbid.ChartboostBannerHelper
import com.fyber.fairbid.ChartboostInterstitialCachedAd
import com.fyber.fairbid.ChartboostRewardedCachedAd
import com.fyber.fairbid.PlacementShow
import com.fyber.fairbid.StartFailureReason
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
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
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler

import java.lang.ref.SoftReference
import java.util.EnumSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

/**
 * Every constructor dependency is passed unchanged to NetworkAdapter. The adapter's own state is
 * only appId, chartboostAppSignature, bannerHelper and activityReference.
 */
class ChartboostAdapter @Keep constructor(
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
         * A null error counts as success and sets adapterStarted to true. Any non-null error is
         * logged by code and fails the future with the error's exception.
         */
        @JvmStatic
        fun handleStartResult(adapter: ChartboostAdapter, e: StartError?) {
            if (e == null) {
                Logger.debug("ChartboostAdapter - Initialized successfully")
                adapter.adapterStarted.set(true)
            } else {
                // Only the log message differs per code. Every non-null error, whether its code is
                // known or not, reaches setException below.
                when (e.code) {
                    StartError.Code.INVALID_CREDENTIALS -> Logger.debug("ChartboostAdapter - Error when initializing - " + "Invalid Credentials")
                    StartError.Code.NETWORK_FAILURE -> Logger.debug("ChartboostAdapter - Error when initializing - " + "Network Failure")
                    StartError.Code.SERVER_ERROR -> Logger.debug("ChartboostAdapter - Error when initializing - " + "Server Error")
                    else -> Logger.debug("ChartboostAdapter - Unknown error when initializing")
                }

                adapter.adapterStarted.setException(e.exception)
            }
        }

    }

    override fun clearCcpaString() {
        super.clearCcpaString()
        // super runs first so the base adapter clears its own state, and then Chartboost's consent
        // stored under "us_privacy" is removed.
        Chartboost.clearDataUseConsent(context, "us_privacy")
    }

    override fun cpraOptOut(optOut: Boolean) {
        super.cpraOptOut(optOut)
        // true maps to OPT_OUT_SALE and false to OPT_IN_SALE, so a consent value is stored for
        // both inputs.
        Chartboost.addDataUseConsent(context, CCPA(if (optOut) CCPA.CCPA_CONSENT.OPT_OUT_SALE else CCPA.CCPA_CONSENT.OPT_IN_SALE))
    }

    override fun muteAdsOnStart(mute: Boolean) {
        // No-op
    }

    override val iconResource: Int
        get() = R.drawable.fb_ic_network_chartboost
    override val network: Network
        get() = Network.CHARTBOOST
    override val adapterDisabledReason: AdapterDisabledReason?
        get() = null
    override val isMRECSupported: Boolean
        get() = true
    override val interceptor: AbstractInterceptor
        get() = ChartboostInterceptor
    override val activities: List<String?>
        get() = listOf("com.chartboost.sdk.view.CBImpressionActivity")
    override val permissions: List<String?>
        get() = listOf("android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET")
    /**
     * Returns "?" when isOnBoard is false, so Chartboost.getSDKVersion is never called when the
     * SDK class is absent.
     */
    override val marketingVersion: String
        get() = if (!isOnBoard) "?" else Chartboost.getSDKVersion()
    /**
     * Only these three types have fetch branches in performNetworkFetch. Any other type gets a
     * configuration-error result there.
     */
    override val allAdTypeCapabilities: EnumSet<Constants.AdType>?
        get() = EnumSet.of(Constants.AdType.BANNER, Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED)

    /**
     * A single helper instance is shared by every banner fetch this adapter makes.
     */
    val bannerHelper: ChartboostBannerHelper = ChartboostBannerHelper()

    override val instanceNameResource: Int
        get() = R.string.fb_ts_network_instance_named_location

    override fun fullscreenAdClickedAction(
            adType: Constants.AdType, placementShow: PlacementShow, activity: Activity?) {
        // Uses the activity caught by the lifecycle callback instead of the one passed in.
        val localActivity: Activity? = activityReference?.get()
        // The activity argument is discarded. activityReference is null until something assigns
        // it, and its soft reference can be cleared, so null may reach super.
        Logger.warn("ChartboostAdapter [Snoopy] - disregard the global activity, " +
                "use the one intercepted here: $localActivity")
        super.fullscreenAdClickedAction(adType, placementShow, localActivity)
    }

    /**
     * Both keys must be non-empty for isConfigEmpty. onInit is stricter and also rejects
     * whitespace-only values.
     */
    override val areCredentialsAvailable: Boolean
        get() = !isConfigEmpty("app_id") && !isConfigEmpty("app_signature")
    override val credentialsInfo: List<String?>
        get() = listOf(
                StringBuilder("App ID: ").append(configuration?.getValue("app_id"))
                        .toString(),
                StringBuilder("Signature: ").append(configuration?.getValue("app_signature"))
                        .toString()
        )

    /**
     * Both are empty until onInit fills them, and onStart passes them to Chartboost unchanged.
     */
    var appId: String = ""
    var chartboostAppSignature: String = ""

    public override fun onInit() {
        appId = configuration?.getValue("app_id") ?: ""
        chartboostAppSignature = configuration?.getValue("app_signature") ?: ""
        // Whitespace counts as missing, so a signature of "  " is rejected. The NOT_CONFIGURED
        // exception stops the flow before the SDK is ever started.
        if (appId.isBlank() || chartboostAppSignature.isBlank()) {
            throw AdapterException(
                    StartFailureReason.NOT_CONFIGURED,
                    "Chartboost app id or signature not defined, SDK won't start"
            )
        }
        val lifecycleCallback = ChartboostActivityLifecycleCallback(this)
        // The cast throws ClassCastException if the provider is not also a ContextReference. If
        // application is null, the callback is silently left unregistered.
        val contextReference = activityProvider as ContextReference
        contextReference.application?.registerActivityLifecycleCallbacks(lifecycleCallback)
    }

    /**
     * Read by fullscreenAdClickedAction. Because it is a SoftReference, it does not stop the
     * Activity from being garbage-collected under memory pressure.
     */
    var activityReference: SoftReference<Activity?>? = null

    override fun onStart() {
        // The start outcome is reported through the ErrorReporter built on this adapter, not by a
        // return value. This matches isAdapterStartAsync returning true.
        Chartboost.startWithAppId(
                context,
                appId,
                chartboostAppSignature,
                ErrorReporter(this))
        // Either condition alone marks the traffic as child-directed. For example, an adult user
        // with advertising ID disabled still yields COPPA(true).
        val isChildDirected = isAdvertisingIdDisabled || user.isChild
        Logger.debug("ChartboostAdapter - setting COPPA flag with the value of " + isChildDirected)
        val coppa =
                COPPA(isChildDirected)
        Chartboost.addDataUseConsent(context, coppa)
        // The Chartboost log level follows the framework logger's state at start time. Later
        // logger toggles are not reapplied here.
        Chartboost.setLoggingLevel(if (Logger.isEnabled()) LoggingLevel.ALL else LoggingLevel.NONE)
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult?>? {
        val fetchFuture: SettableFuture<DisplayableFetchResult?> = SettableFuture.create()
        // An empty networkInstanceId means there is no location, so the fetch fails at once
        // without calling Chartboost. The local fetchFuture is only used on the failure paths,
        // because the cached-ad classes return their own futures.
        if (fetchOptions.networkInstanceId.length != 0) {
            when (fetchOptions.adType) {
                // Banners also receive the shared helper, the screen utilities and the context,
                // beyond the location that the full-screen formats get.
                Constants.AdType.BANNER -> return ChartboostBannerCachedAd(
                        bannerHelper, screenUtils, context, fetchOptions.networkInstanceId
                ).load(fetchOptions)
                Constants.AdType.INTERSTITIAL -> return ChartboostInterstitialCachedAd(fetchOptions.networkInstanceId).load(fetchOptions)
                Constants.AdType.REWARDED -> return ChartboostRewardedCachedAd(fetchOptions.networkInstanceId).load(fetchOptions)
                else -> {
                    // Any type outside the three handled above is resolved immediately as a
                    // configuration error instead of being sent to Chartboost.
                    fetchFuture.set(
                            DisplayableFetchResult(
                                    FetchFailure(
                                            RequestFailure.CONFIGURATION_ERROR,
                                            "Chartboost does not support the selected placement type"
                                    )
                            )
                    )
                    return fetchFuture
                }
            }
        } else {
            fetchFuture.set(
                    DisplayableFetchResult(
                            FetchFailure(
                                    RequestFailure.CONFIGURATION_ERROR, "No location found."
                            )
                    )
            )
            return fetchFuture
        }
    }

    override val minimumSupportedVersion: String?
        get() = "9.8.2"
    /**
     * adapterDisabledReason is always null in this class, so this reduces to whether the
     * Chartboost SDK class is present at runtime.
     */
    override val isOnBoard: Boolean
        get() = Utils.classExists("com.chartboost.sdk.Chartboost") && adapterDisabledReason == null
    override val isAdapterStartAsync: Boolean
        get() = true

    public override fun setGdprConsent(consent: Int) {
        // 1 stores BEHAVIORAL consent and 0 stores NON_BEHAVIORAL. Any other value, such as -1,
        // adds nothing, so Chartboost's earlier GDPR setting stays in place.
        when (consent) {
            1 -> Chartboost.addDataUseConsent(
                    context, GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL)
            )
            0 -> Chartboost.addDataUseConsent(
                    context, GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL)
            )
            else -> {
            }
        }
    }
}
