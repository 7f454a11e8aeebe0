/*
 * Connects the mediation layer to the Meta Audience Network SDK: it reports which ad types the
 * adapter serves, whether the SDK is on the class path, and maps privacy and test-mode settings
 * onto Meta's AdSettings. A fetch starts in performNetworkFetch, which checks the placement id,
 * builds the Meta ad object for the ad type, wraps it in a cached-ad holder and passes it to a
 * companion load helper. Each helper attaches a listener that holds the returned future, so the
 * future is completed later from the listener and not from the fetch call itself. For programmatic
 * demand, getProgrammaticSessionInfo supplies a bidder token, and a later fetch whose options
 * carry a pmnAd loads that bid's markup. The disabledReason field is shared between isOnBoard and
 * getAdapterDisabledReason.
 */
package com.fyber.fairbid.sdk.mediation.adapter.meta

import android.content.Context
import android.text.TextUtils

import androidx.annotation.Keep

import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd
import com.fyber.fairbid.AdapterDisabledReason
import com.fyber.fairbid.MetaBannerAdListener
import com.fyber.fairbid.MetaCachedBannerAd
import com.fyber.fairbid.MetaCachedInterstitialAd
import com.fyber.fairbid.MetaCachedInterstitialListener
import com.fyber.fairbid.MetaRewardedVideoAd
import com.fyber.fairbid.MetaRewardedVideoListener
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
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
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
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
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class MetaAdapter @Keep constructor(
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
     * Set by getAdapterDisabledReason and stored by isOnBoard. Nothing in this class sets it back
     * to null, so once it is flagged the adapter stays off board.
     */
    private var disabledReason: AdapterDisabledReason? = null

    override val iconResource: Int = R.drawable.fb_ic_network_meta
    override val instanceNameResource: Int
        get() = R.string.fb_ts_network_instance_placement_id
    /**
     * Enables medium-rectangle banners, which performNetworkFetch maps to Meta's 250-high
     * rectangle size.
     */
    override val isMRECSupported: Boolean = true

    /**
     * The base class handles the opt-out first. Meta is then told either to apply the LDU
     * processing option or, through an empty array, to clear all processing options.
     */
    override fun cpraOptOut(optOut: Boolean) {
        super.cpraOptOut(optOut)
        Logger.debug("Meta - cpraOptOut: $optOut")
        if (optOut) {
            AdSettings.setDataProcessingOptions(arrayOf("LDU"), 0, 0)
            Logger.debug("AdSettings.setDataProcessingOptions(arrayOf(\"LDU\"), 0, 0)")
        } else {
            AdSettings.setDataProcessingOptions(arrayOf())
            Logger.debug("AdSettings.setDataProcessingOptions(arrayOf())")
        }
    }

    /**
     * Checks for the InterstitialAd class because every ad type depends on the Meta SDK being
     * linked. If the class exists, the method returns whatever reason was recorded earlier rather
     * than resetting it to null.
     */
    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        if (!Utils.classExists("com.facebook.ads.InterstitialAd")) {
            Logger.error("$canonicalName not 'on board': class com.facebook.ads.InterstitialAd not found in the class path. Make sure you've declared the meta dependency.")
            disabledReason = AdapterDisabledReason.SDK_NOT_INTEGRATED
        }
        return disabledReason
    }

    /**
     * True only when no disabled reason is recorded, including one left over from an earlier call.
     */
    override fun isOnBoard(): Boolean {
        disabledReason = getAdapterDisabledReason()
        return disabledReason == null
    }

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return EnumSet.of(
            Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER, Constants.AdType.REWARDED
        )
    }

    /**
     * Holds the same three types as getAllAdTypeCapabilities. An EnumSet iterates in enum
     * declaration order, so the different argument order has no effect.
     */
    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.REWARDED,
            Constants.AdType.BANNER
        )
    }

    // Read reflectively so the SDK version is not inlined at compile time
    override fun getMarketingVersion(): String =
        Utils.getValueWithoutInlining("com.facebook.ads.BuildConfig", "VERSION_NAME", "0")

    override fun getMinimumSupportedVersion(): String = "5.10.0"

    override fun getNetwork(): Network = Network.META

    override fun getPermissions(): List<String> =
        listOf("android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET")

    override fun getCredentialsInfo(): List<Any> = emptyList()

    override fun muteAdsOnStart(mute: Boolean) {

    }

    override fun setGdprConsent(consent: Int) {

    }

    override fun onInit() {

    }

    /**
     * Starts the Meta SDK with the adapter's context. onInit does no work, so this is the only SDK
     * setup step in the adapter.
     */
    override fun onStart() {
        AudienceNetworkAds.initialize(context)
    }

    override fun getActivities(): List<String> = listOf("com.facebook.ads.AudienceNetworkActivity")

    /**
     * Returns the future at once. Configuration and unknown-type failures are set on it
     * synchronously, while loaded or failed ads are reported later by the listeners the load
     * helpers attach.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val future = SettableFuture.create<DisplayableFetchResult>()
        val adType = fetchOptions.adType
        val placementId = fetchOptions.getNetworkInstanceId()

        // An empty or null instance id fails immediately with CONFIGURATION_ERROR, and no Meta ad
        // object is created.
        if (TextUtils.isEmpty(placementId)) {
            future.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR, "No placement found."
                    )
                )
            )
        } else {
            when (adType) {

                Constants.AdType.BANNER -> {
                    // The size is chosen in order of priority: an MREC request gets the 250-high
                    // rectangle even on a tablet, otherwise a tablet gets the 90-high banner, and
                    // anything else gets the 50-high banner.
                    val bannerView = AdView(
                        context, placementId, when {
                            fetchOptions.internalBannerOptions?.bannerSize == BannerSize.MREC -> AdSize.RECTANGLE_HEIGHT_250
                            fetchOptions.isTablet() -> AdSize.BANNER_HEIGHT_90

                            else -> AdSize.BANNER_HEIGHT_50
                        }
                    )
                    val cachedAd = MetaCachedBannerAd(bannerView)
                    val pmnAd = fetchOptions.pmnAd

                    // Both branches make the same call. loadBannerAd itself reads
                    // fetchOptions.pmnAd to choose between a bid load and a plain load. Unlike the
                    // other types, the banner is built and loaded on the calling thread.
                    if (pmnAd != null) loadBannerAd(fetchOptions, cachedAd, future)
                    else loadBannerAd(fetchOptions, cachedAd, future)
                }

                Constants.AdType.REWARDED -> {
                    val cachedAd = MetaRewardedVideoAd(RewardedVideoAd(context, placementId))
                    // The load is posted to the UI-thread executor, so it may start after this
                    // method has already returned the still-pending future.
                    uiThreadExecutorService.submit {
                        loadRewardedAd(fetchOptions, cachedAd, future)
                    }
                }

                Constants.AdType.INTERSTITIAL -> {
                    val cachedAd = MetaCachedInterstitialAd(InterstitialAd(context, placementId))
                    uiThreadExecutorService.submit {
                        loadInterstitialAd(fetchOptions, cachedAd, future)
                    }
                }

                else -> {
                    // Any other ad type, such as one not listed in the capabilities, completes the
                    // future with an UNKNOWN failure.
                    future.set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.UNKNOWN, "Unknown ad type - $adType"
                            )
                        )
                    )
                }
            }
        }
        return future
    }

    override fun setTestMode(enabled: Boolean) {
        if (enabled) {
            // Reads the device hash from the FBAdPrefs preferences. getString returns null when
            // the key is missing, and that value is passed on unchanged.
            val deviceIdHash = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE)
                .getString("deviceIdHash", null)
            AdSettings.addTestDevice(deviceIdHash)
        } else {
            AdSettings.clearTestDevices()
        }
    }

    override fun getHasTestMode(): Boolean = true

    override fun getAreCredentialsAvailable(): Boolean = true

    override fun getSupportsMultiplePmnLoadsPerPlacement(): Boolean = true

    /**
     * Before the adapter is initialized, this always reports no device hash and test mode off,
     * without touching preferences or AdSettings.
     */
    override fun getTestModeInfo(): Pair<String?, Boolean> {
        if (isInitialized()) {
            val deviceIdHash = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE)
                .getString("deviceIdHash", null)

            val testMode = AdSettings.isTestMode(context)
            return Pair(deviceIdHash, testMode)
        }
        return Pair(null, false)
    }

    override fun getProgrammaticSessionInfo(
        network: NetworkModel, mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo? {
        val placementId = network.instanceId

        // An empty instance id yields null, and no bidder token is fetched. Example: "123_456"
        // gives "123". "_abc" has '_' at index 0, so it gives "". "abc" has no '_', so it also
        // gives "".
        return if (!TextUtils.isEmpty(placementId)) {
            val bidderToken = BidderTokenProvider.getBidderToken(context)
            // The part before the first '_' of the placement id, if there is one
            ProgrammaticSessionInfo(
                network.name,
                if (!TextUtils.isEmpty(placementId) && placementId.indexOf('_') > 0)
                    placementId.split(Regex("_"))[0] else "",
                bidderToken
            )
        } else {
            null
        }
    }

    /**
     * The load helpers use only their arguments and no adapter state, which lets them run on
     * whichever thread performNetworkFetch hands them to.
     */
    companion object {
        private const val ZERO_VALUE = 0

        private fun loadBannerAd(
            fetchOptions: FetchOptions,
            bannerAd: MetaCachedBannerAd,
            future: SettableFuture<DisplayableFetchResult>
        ) {
            // When the fetch carries a programmatic ad, its markup is attached with withBid, so
            // Meta renders that bid instead of running its own auction. Each branch creates its
            // own listener bound to the same future.
            fetchOptions.pmnAd?.let { pmnAd ->
                Logger.debug("MetaCachedBannerAd - loadPmn() called. PMN = $pmnAd")
                val adListener = MetaBannerAdListener(bannerAd, future)
                bannerAd.bannerAd.buildLoadAdConfig()
                    .withBid(pmnAd.markup).withAdListener(adListener).build().also {
                        bannerAd.bannerAd.loadAd(it)
                    }
            } ?: run {
                Logger.debug("MetaCachedBannerAd - load() called")
                val adListener = MetaBannerAdListener(bannerAd, future)
                bannerAd.bannerAd.buildLoadAdConfig().withAdListener(adListener).build().also {
                    bannerAd.bannerAd.loadAd(it)
                }
            }
        }

        private fun loadRewardedAd(
            fetchOptions: FetchOptions,
            rewardedVideoAd: MetaRewardedVideoAd,
            future: SettableFuture<DisplayableFetchResult>
        ) {
            // Only the bid path enables fail-on-cache-failure, so a bid whose media cannot be
            // cached reaches the listener as a failure. The plain path uses Meta's default load
            // config.
            fetchOptions.pmnAd?.let { pmnAd ->
                Logger.debug("MetaCachedRewardedVideoAd - loadPmn() called. PMN = $pmnAd")
                val rewardedVideoAdListener = MetaRewardedVideoListener(rewardedVideoAd, future)
                rewardedVideoAd.rewardedVideoAd.buildLoadAdConfig()
                    .withAdListener(rewardedVideoAdListener)
                    .withFailOnCacheFailureEnabled(true)
                    .withBid(pmnAd.markup).build().also {
                        rewardedVideoAd.rewardedVideoAd.loadAd(it)
                    }
            } ?: run {
                Logger.debug("MetaCachedRewardedVideoAd - load() called")
                val rewardedVideoAdListener = MetaRewardedVideoListener(rewardedVideoAd, future)
                rewardedVideoAd.rewardedVideoAd.buildLoadAdConfig()
                    .withAdListener(rewardedVideoAdListener).build()
                    .also { rewardedVideoAd.rewardedVideoAd.loadAd(it) }
            }
        }

        private fun loadInterstitialAd(
            fetchOptions: FetchOptions,
            interstitialAd: MetaCachedInterstitialAd,
            future: SettableFuture<DisplayableFetchResult>
        ) {
            // Only the bid path requests all cache flags, so the bid's assets are cached before
            // the load is reported. The plain path leaves caching at Meta's defaults.
            fetchOptions.pmnAd?.let { pmnAd ->
                Logger.debug("MetaCachedInterstitialAd - loadPmn() called. PMN = $pmnAd")
                val interstitialListener = MetaCachedInterstitialListener(interstitialAd, future)
                interstitialAd.interstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialListener)
                    .withCacheFlags(CacheFlag.ALL)
                    .withBid(pmnAd.markup).build().also {
                        interstitialAd.interstitialAd.loadAd(it)
                    }
            } ?: run {
                Logger.debug("MetaCachedInterstitialAd - load() called")
                val interstitialListener = MetaCachedInterstitialListener(interstitialAd, future)
                interstitialAd.interstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialListener).build().also {
                        interstitialAd.interstitialAd.loadAd(it)
                    }
            }
        }

    }
}
