/*
 * Connects FairBid mediation to the InMobi SDK for interstitial, rewarded and banner ads,
 * including programmatic (PMN) loads. onInit must run first: it reads the required account_id into
 * a lateinit field, which onStart (SDK init with the stored GDPR consent) and
 * getProgrammaticSessionInfo both read. A fetch turns the network instance id into a numeric
 * placement id and returns a future right away. The matching load function then runs on the UI
 * executor, caches a per-placement ad object in one of three maps and completes the future later.
 * Privacy values (CCPA, GDPR) and user data are pushed straight to the static InMobiSdk API.
 */
package com.fyber.fairbid.sdk.mediation.adapter.inmobi

import android.content.Context
import android.location.Location
import androidx.annotation.Keep
import com.fyber.fairbid.AdapterErrorReason
import com.fyber.fairbid.ExecutorLocationListener
import com.fyber.fairbid.InMobiInitListener
import com.fyber.fairbid.ads.RequestFailure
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
import com.fyber.fairbid.InMobiCachedBannerAd
import com.fyber.fairbid.InMobiCachedInterstitialAd
import com.fyber.fairbid.InMobiCachedInterstitialListener
import com.fyber.fairbid.InMobiCachedRewardedAd
import com.fyber.fairbid.InMobiCachedRewardedListener
import com.fyber.fairbid.InMobiExtras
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
import com.fyber.fairbid.user.Gender
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
import org.json.JSONException
import org.json.JSONObject
import java.util.EnumSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class InMobiAdapter @Keep constructor(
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
    override val network = Network.INMOBI
    override val hasTestMode = true
    override val supportsMultiplePmnLoadsPerPlacement = true
    override val isMRECSupported = true
    override val iconResource = R.drawable.fb_ic_network_inmobi
    override val instanceNameResource: Int = R.string.fb_ts_network_instance_placement_id
    override val isAdapterStartAsync: Boolean = true
    override val activities = listOf("com.inmobi.ads.rendering.InMobiAdActivity")
    override val permissions = Companion.permissions

    /**
     * EnumSet iterates in enum declaration order, so this set and the programmatic one below hold
     * the same three types despite the different listing order.
     */
    override val allAdTypeCapabilities: EnumSet<Constants.AdType>
        get() = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER, Constants.AdType.REWARDED)

    override val allProgrammaticAdTypeCapabilities: EnumSet<Constants.AdType>
        get() = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    private lateinit var accountId: String
    /**
     * -1 stands for no consent signal; gdprConsentJson turns any value other than 0 or 1 into an
     * empty JSON object.
     */
    private var gdprConsent = -1

    /**
     * Availability is decided at runtime by whether the InMobi SDK class is on the classpath.
     */
    override val isOnBoard: Boolean
        get() = Utils.classExists("com.inmobi.sdk.InMobiSdk")

    override fun muteAdsOnStart(muteAds: Boolean) {
        // Nothing to do for InMobi
    }

    override fun setCcpaString(ccpaString: String) {
        // The base class receives the string before it is forwarded to InMobi's US privacy
        // setting.
        super.setCcpaString(ccpaString)
        Logger.debug("calling InMobiPrivacyCompliance.setUSPrivacyString($ccpaString)")
        InMobiPrivacyCompliance.setUSPrivacyString(ccpaString)
    }

    override fun setGdprConsent(gdprConsent: Int) {
        // The value is stored so that a later onStart passes the same consent to InMobiSdk.init,
        // and it is also pushed right away for an SDK that is already running.
        this.gdprConsent = gdprConsent
        InMobiSdk.updateGDPRConsent(gdprConsentJson(gdprConsent))
    }

    override fun onInit() {
        val accountId = configuration?.getValue("account_id")
        // A null config or a missing or blank account_id stops initialisation with NOT_CONFIGURED,
        // so the lateinit accountId is assigned only when a usable id exists.
        if (accountId.isNullOrBlank()) {
            throw AdapterException(AdapterErrorReason.NOT_CONFIGURED, "No account_id for InMobi")
        }
        this.accountId = accountId

        // InMobi's own logging follows the adapter logger: DEBUG when logging is enabled, NONE
        // otherwise.
        InMobiSdk.setLogLevel(if (Logger.isEnabled()) InMobiSdk.LogLevel.DEBUG else InMobiSdk.LogLevel.NONE)
    }

    override fun onStart() {
        // Reads the lateinit accountId, so calling this before a successful onInit throws
        // UninitializedPropertyAccessException; InMobiInitListener gets this adapter so it can
        // report the asynchronous start result.
        InMobiSdk.init(
            context,
            accountId,
            gdprConsentJson(gdprConsent),
            InMobiInitListener(this)
        )
    }

    override val credentialsInfo: List<String>
        get() = listOf("Account ID: ${configuration?.getValue("account_id")}")

    override fun getMinimumSupportedVersion(): String {
        return "10.5.8"
    }

    override val marketingVersion: String
        get() = InMobiSdk.getVersion()

    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo {
        // The session info pairs the account id with a token freshly obtained from
        // InMobiSdk.getToken() on each call, and it needs onInit to have set accountId.
        return ProgrammaticSessionInfo(
            "Inmobi_PMN",
            accountId,
            InMobiSdk.getToken()
        )
    }

    /**
     * Registers a location listener whose updates run setLocation on the UI executor, then copies
     * age, postal code and gender from the user profile into InMobiSdk; each call adds one more
     * listener.
     */
    fun applyUserData() {
        // Forward location updates to the InMobi SDK
        val locationListener = ExecutorLocationListener({ location -> setLocation(location) }, uiThreadExecutorService)
        // Adding to the provider's shared listener list happens while holding the provider's
        // monitor.
        synchronized(locationProvider) {
            locationProvider.locationListeners.add(locationListener)
        }

        user.ageFromBirthdate?.let {
            // The age is converted to Int with toInt() before it is passed to InMobi.
            InMobiSdk.setAge(it.toInt())
        }

        user.postalCode?.let {
            InMobiSdk.setPostalCode(it)
        }

        // Only MALE and FEMALE map to InMobi genders; any other value leaves InMobi's gender
        // unset.
        when (user.gender) {
            Gender.MALE -> InMobiSdk.setGender(InMobiSdk.Gender.MALE)
            Gender.FEMALE -> InMobiSdk.setGender(InMobiSdk.Gender.FEMALE)
            else -> {
            }
        }
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val future = SettableFuture.create<DisplayableFetchResult>()
        val adType = fetchOptions.adType

        val networkInstanceId = fetchOptions.networkInstanceId
        // -1 marks an unusable id: "12345" parses to 12345, while "abc" throws
        // NumberFormatException and leaves -1 in place.
        var placementId = -1L
        try {
            placementId = networkInstanceId.toLong()
        } catch (e: NumberFormatException) {
            // an invalid id is reported below
        }

        if (placementId == -1L) {
            // The configuration failure completes the future before it is returned, so the caller
            // gets an already-resolved result and no load is started.
            future.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "Unsupported network instance id: $networkInstanceId"
                    )
                )
            )
            return future
        }

        when (adType) {
            Constants.AdType.BANNER -> {
                // Each load is posted to the UI executor, so this method returns the still-pending
                // future and the load function completes it later.
                uiThreadExecutorService.execute {
                    loadBanner(placementId, fetchOptions, future)
                }
            }
            Constants.AdType.INTERSTITIAL -> {
                uiThreadExecutorService.execute {
                    loadInterstitial(placementId, fetchOptions, future)
                }
            }
            Constants.AdType.REWARDED -> {
                uiThreadExecutorService.execute {
                    loadRewarded(placementId, fetchOptions, future)
                }
            }
            else -> {
                val errorMsg = "Creative Type " + adType + " not supported."
                // Ad types outside the three handled branches fail immediately with INTERNAL
                // instead of CONFIGURATION_ERROR.
                future.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.INTERNAL,
                            errorMsg
                        )
                    )
                )
            }
        }

        return future
    }

    override val areCredentialsAvailable: Boolean
        get() = !isConfigEmpty("account_id")

    override val testModeInfo: Pair<*, *>
        get() = getBiddingOnlyTestModeInfo(testMode)

    private var testMode = false

    override val fetchConstraintsWhileShowing: FetchConstraintsWhileOnScreen
        get() = FetchConstraintsWhileOnScreen.ALL

    override fun programmaticFetchConstraintsWhileShowing(): FetchConstraintsWhileOnScreen {
        // Returns the same ALL constraint that fetchConstraintsWhileShowing reports for
        // non-programmatic fetches.
        return fetchConstraints
    }

    private val fetchConstraints = FetchConstraintsWhileOnScreen.ALL

    override fun setTestMode(testMode: Boolean) {
        this.testMode = testMode
    }

    /**
     * Cached ads are keyed by placement id, so a new fetch for the same placement replaces the
     * previously stored ad object in its map.
     */
    private val rewardedAds = mutableMapOf<Long, InMobiCachedRewardedAd>()
    private val interstitialAds = mutableMapOf<Long, InMobiCachedInterstitialAd>()
    private val bannerAds = mutableMapOf<Long, InMobiCachedBannerAd>()

    private fun loadBanner(
        bannerPlacementId: Long,
        fetchOptions: FetchOptions,
        future: SettableFuture<DisplayableFetchResult>
    ) {
        // The banner object runs its own load. Its future is forwarded to the caller's future on
        // executorService, so completion is delivered off the UI thread.
        val cachedAd = InMobiCachedBannerAd(bannerPlacementId, context, screenUtils)
        bannerAds[bannerPlacementId] = cachedAd

        val loadFuture = cachedAd.load(fetchOptions)

        FutureUtils.forward(
            loadFuture,
            future,
            executorService
        )
    }

    private fun loadInterstitial(
        interPlacementId: Long,
        fetchOptions: FetchOptions,
        future: SettableFuture<DisplayableFetchResult>
    ) {
        val cachedAd =
            InMobiCachedInterstitialAd(interPlacementId, context, uiThreadExecutorService)
        interstitialAds[interPlacementId] = cachedAd

        // When the fetch carries a PMN ad, loadPmn completes the future. The return inside this
        // inline let exits loadInterstitial itself, which skips the regular waterfall load below.
        fetchOptions.pmnAd?.let { pmnAd ->
            cachedAd.loadPmn(pmnAd, future)
            return
        }

        Logger.debug(cachedAd.tag + " - load() called")
        // The listener holds both the cached ad and the future, and it is what resolves the fetch
        // when InMobi reports load success or failure.
        cachedAd.adListener = InMobiCachedInterstitialListener(cachedAd, future)
        // The listener is handed over both in the constructor and through setListener, and the
        // shared InMobiExtras are attached before load() is called.
        val interstitial = InMobiInterstitial(cachedAd.context, cachedAd.placementId, cachedAd.adListener)
        interstitial.setExtras(InMobiExtras.extras)
        interstitial.setListener(cachedAd.adListener)
        interstitial.load()
        // The InMobi ad is stored on the cached object only after load() has been requested; load
        // results arrive through the listener.
        cachedAd.ad = interstitial
    }


    private fun loadRewarded(
        rewardedPlaceId: Long,
        fetchOptions: FetchOptions,
        future: SettableFuture<DisplayableFetchResult>
    ) {
        val cachedAd = InMobiCachedRewardedAd(rewardedPlaceId, context, uiThreadExecutorService)
        rewardedAds[rewardedPlaceId] = cachedAd

        // Same PMN short-circuit as for interstitials: loadPmn handles the future and the
        // non-local return skips the regular load.
        fetchOptions.pmnAd?.let { pmnAd ->
            cachedAd.loadPmn(pmnAd, future)
            return
        }

        Logger.debug(cachedAd.tag + " - load() called")
        cachedAd.adListener = InMobiCachedRewardedListener(cachedAd, future)
        // Rewarded ads also use InMobiInterstitial. They differ from interstitials only through
        // InMobiCachedRewardedListener, which is what resolves the future for this placement.
        val interstitial = InMobiInterstitial(cachedAd.context, cachedAd.placementId, cachedAd.adListener)
        interstitial.setExtras(InMobiExtras.extras)
        interstitial.setListener(cachedAd.adListener)
        interstitial.load()
        cachedAd.ad = interstitial
    }


    companion object {
        /**
         * The Android permissions the adapter reports through its permissions property.
         */
        val permissions = listOf(
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET"
        )

        /**
         * Builds InMobi's GDPR consent object: 0 gives {IM_GDPR_CONSENT_AVAILABLE: false}, 1 gives
         * true, and -1 or any other value gives an empty object.
         */
        private fun gdprConsentJson(gdprConsent: Int): JSONObject {
            val consentJson = JSONObject()

            try {
                when (gdprConsent) {
                    0 -> {
                        consentJson.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, false)
                    }
                    1 -> {
                        consentJson.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
                    }
                }
            } catch (e: JSONException) {
                // A JSONException is only printed, and whatever was built so far (possibly an
                // empty object) is still returned.
                e.printStackTrace()
            }

            return consentJson
        }


        /**
         * Passes the device location on to the InMobi SDK.
         *
         * @param location the android device location
         */
        fun setLocation(location: Location?) {
            InMobiSdk.setLocation(location)
        }

    }
}
