/*
 * Adapts the myTarget SDK to the mediation framework so that banner, interstitial and rewarded ads
 * can be fetched, with bidder tokens and programmatic (bid markup) loading for interstitial and
 * rewarded only. At construction the adapter records whether the SDK classes are present and
 * starts an instance-id lookup on the background executor. Configuration and privacy calls are
 * forwarded to MyTargetPrivacy, and test mode is applied through apiWrapper. A fetch parses the
 * slot id, picks a loader by ad type and runs it on the UI-thread executor. It returns a future
 * that the ad listener completes later.
 */
package com.fyber.fairbid.sdk.mediation.adapter.mytarget

import android.Manifest
import android.content.Context
import androidx.annotation.Keep
import com.fyber.fairbid.MyTargetCachedBannerAd
import com.fyber.fairbid.MyTargetCachedBannerAdListener
import com.fyber.fairbid.MyTargetCachedInterstitialAd
import com.fyber.fairbid.MyTargetCachedInterstitialListener
import com.fyber.fairbid.MyTargetCachedRewardedAd
import com.fyber.fairbid.MyTargetRewardedAdListener
import com.fyber.fairbid.MyTargetTestConfig
import com.fyber.fairbid.AdapterDisabledReason
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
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
import com.fyber.fairbid.sdk.ads.PMNAd
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.my.target.common.MyTargetManager
import com.my.target.common.MyTargetPrivacy
import com.my.target.common.MyTargetUtils
import java.util.EnumSet
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService

class MyTargetAdapter @JvmOverloads @Keep constructor(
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
    private val apiWrapper: MyTargetTestConfig = MyTargetTestConfig()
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
),
    ProgrammaticNetworkAdapter {

    /**
     * Computed once at construction and never reassigned; null means the myTarget classes were
     * found. It must stay declared above instanceIdFuture because property initializers run in
     * order and collectInstanceId reads it through isOnBoard.
     */
    private var disabledReason: AdapterDisabledReason? = getAdapterDisabledReason()

    /**
     * Submitted at construction, so the id is usually ready by the time setTestMode or
     * getTestModeInfo read it; both fall back to an empty string through FutureUtils.getOrElse.
     */
    private val instanceIdFuture = startInstanceIdFetch()

    /**
     * Merged set of test device ids: entries from the configuration added in onInit plus this
     * device's instance id added by setTestMode; the whole set is passed to the SDK on each
     * test-mode change.
     */
    private val testDeviceIds = mutableSetOf<String>()

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun onInit() {
        // Comma-separated list: for "a, ,b" the split gives "a", " ", "b" and the blank filter
        // keeps "a" and "b"; entries are not trimmed, so " b" would be kept with its space. A
        // missing field leaves the set unchanged.
        configuration?.optValue<String>(TEST_DEVICE_IDS_FIELD_NAME, null)
            ?.split(",")
            ?.filter { it.isNotBlank() }
            ?.forEach { testDeviceIds.add(it) }
        // Age restriction is requested when either the advertising id is disabled or the user is
        // marked as a child; both must be false for the flag to be false.
        val childAudienceFlag = isAdvertisingIdDisabled || user.isChild

        Logger.debug(
            "${MyTargetAdapter::class.java.simpleName} - setting COPPA flag with the value of $childAudienceFlag"
        )
        MyTargetPrivacy.setUserAgeRestricted(childAudienceFlag)
    }

    override fun setGdprConsent(userHasConsent: Int) {
        // Only 1 and 0 change the SDK's consent; any other value, such as an unknown-consent code,
        // leaves whatever consent was set before.
        when (userHasConsent) {
            1 -> {
                MyTargetPrivacy.setUserConsent(true)
            }
            0 -> {
                MyTargetPrivacy.setUserConsent(false)
            }
            else -> {
                //No-op
            }
        }
    }

    override fun cpraOptOut(userHasOptOut: Boolean) {
        super.cpraOptOut(userHasOptOut)
        // Opt-out is inverted into consent: opting out (true) sends false to both the CCPA and IAB
        // consent setters.
        MyTargetPrivacy.setCcpaUserConsent(!userHasOptOut)
        MyTargetPrivacy.setIabUserConsent(!userHasOptOut)
    }

    override fun setTestMode(enabled: Boolean) {
        // Falls back to an empty id when the lookup failed or the adapter is not on board, and a
        // blank id is never added to the set.
        val instanceId = FutureUtils.getOrElse(instanceIdFuture, "")

        // Only this device's id is added or removed; ids from the configuration stay in the set
        // whether test mode is switched on or off.
        if (enabled && instanceId.isNotBlank()) {
            testDeviceIds.add(instanceId)
        } else {
            testDeviceIds.remove(instanceId)
        }

        apiWrapper.applyTestMode(enabled, testDeviceIds)
    }

    private fun startInstanceIdFetch(): Future<String> {
        return executorService.submit(Callable { collectInstanceId(this) })
    }

    @Suppress("ReturnCount")
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val future = SettableFuture.create<DisplayableFetchResult>()

        val adType = fetchOptions.adType
        // The network instance id must be an integer slot id, for example "12345" becomes 12345;
        // "abc" or an empty string yields null and fails the fetch with a configuration error
        // without touching the SDK.
        val slotId = fetchOptions.networkInstanceId.toIntOrNull()
            ?: return future.apply {
                set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.CONFIGURATION_ERROR,
                            "Slot Id not found."
                        )
                    )
                )
            }

        // Each loader is posted to uiThreadExecutorService, so SDK ad objects are created and
        // loaded there rather than on the calling thread.
        when (adType) {
            Constants.AdType.BANNER -> {
                uiThreadExecutorService.execute {
                    loadBanner(slotId, this, fetchOptions, future)
                }
            }
            Constants.AdType.INTERSTITIAL -> {
                uiThreadExecutorService.execute {
                    loadInterstitial(slotId, this, fetchOptions, future)
                }
            }
            Constants.AdType.REWARDED -> {
                uiThreadExecutorService.execute {
                    loadRewarded(slotId, this, fetchOptions, future)
                }
            }
            else -> future.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.UNKNOWN,
                        "Unknown ad type - $adType"
                    )
                )
            )
        }
        return future
    }

    override fun muteAdsOnStart(mute: Boolean) {
    }

    override fun onStart() {
    }

    override fun isOnBoard(): Boolean {
        // True exactly when getAdapterDisabledReason found the myTarget activity class at
        // construction.
        return disabledReason == null
    }

    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo {
        // The bid request uses the network model's name as the placement id, sends no app id, and
        // takes the token from the SDK for this context.
        return ProgrammaticSessionInfo(
            placementId = network.name,
            appId = "",
            token = MyTargetManager.getBidderToken(context)
        )
    }

    override fun getTestModeInfo(): Pair<String, Boolean> {
        val instanceId = FutureUtils.getOrElse(instanceIdFuture, "")

        // Pairs the device's instance id with whether test mode is active for it; a blank id
        // always reports false.
        return instanceId to (instanceId.isNotBlank() && testDeviceIds.contains(instanceId))
    }

    override fun getIconResource(): Int {
        return R.drawable.fb_ic_network_mytarget
    }

    override fun getAreCredentialsAvailable(): Boolean {
        return true
    }

    override fun getCredentialsInfo(): List<Nothing> {
        return emptyList()
    }

    override fun getHasTestMode(): Boolean {
        return true
    }

    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        // Presence of the SDK's activity class is the sole on-board test; when missing, the reason
        // is logged and SDK_NOT_INTEGRATED is returned.
        when {
            !Utils.classExists("com.my.target.common.MyTargetActivity") -> {
                Logger.error(
                    "MyTargetAdapter - $marketingName not 'on board': class com.my.target.common.MyTargetActivity not found in the class path. " +
                            "Make sure you've declared the $marketingName dependency."
                )
                return AdapterDisabledReason.SDK_NOT_INTEGRATED
            }
            else -> return null
        }
    }

    override fun getActivities(): List<String> {
        return listOf("com.my.target.common.MyTargetActivity")
    }

    override fun getPermissions(): List<String> {
        return listOf(
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
        )
    }

    override fun getNetwork(): Network {
        return Network.MYTARGET
    }

    override fun getInstanceNameResource(): Int {
        return R.string.fb_ts_network_instance_slot_id
    }

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> {
        return EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.BANNER,
            Constants.AdType.REWARDED
        )
    }

    override fun getAllProgrammaticAdTypeCapabilities(): EnumSet<Constants.AdType> {
        // Banner is left out here, matching loadBanner, which answers any programmatic banner
        // request with NO_FILL.
        return EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.REWARDED
        )
    }

    override fun getMarketingVersion(): String {
        // Looks up the VERSION field of the SDK's version class by name at run time, returning
        // "N/A" if it cannot be read.
        return Utils.getValueWithoutInlining(
            "com.my.target.common.MyTargetVersion",
            "VERSION",
            "N/A"
        )
    }

    override fun getMinimumSupportedVersion(): String {
        return "5.18.0"
    }

    companion object {
        private const val TEST_DEVICE_IDS_FIELD_NAME = "test_device_ids"

        /**
         * Runs on the background executor at construction; when the SDK is missing it returns an
         * empty string without calling into the SDK. The "instance_id" entry of the collected info
         * map is cast to String.
         */
        private fun collectInstanceId(adapter: MyTargetAdapter): String {
            return if (adapter.isOnBoard()) {
                MyTargetUtils.collectInfo(adapter.context)["instance_id"] as String
            } else {
                ""
            }
        }

        private fun loadBanner(
            slotId: Int?,
            adapter: MyTargetAdapter,
            options: FetchOptions,
            future: SettableFuture<DisplayableFetchResult>
        ) {
            // The cached ad is built before the programmatic check, so it is created even on the
            // branch that returns NO_FILL.
            val ad = MyTargetCachedBannerAd(
                slotId,
                adapter.context,
                adapter.screenUtils,
                AdDisplay.newBuilder().build()
            )

            // A PMNAd in the options marks a programmatic request; anything else, including null,
            // takes the plain waterfall load.
            when (val pmnAd = options.pmnAd) {
                is PMNAd -> {
                    Logger.debug("MyTargetCachedBannerAd - " +
                            "loadPmn() called. PMN = $pmnAd")

                    future.set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.NO_FILL,
                                "MyTargetCachedBannerAd " +
                                        "- MyTarget does not have programmatic banners."
                            )
                        )
                    )
                }
                else -> {
                    Logger.debug("MyTargetCachedBannerAd - load() called")
                    // The listener is set before load() so that the load result reaches
                    // MyTargetCachedBannerAdListener, which completes the future.
                    ad.bannerView.value.listener =
                        MyTargetCachedBannerAdListener(ad, future)
                    ad.bannerView.value.load()
                }
            }
        }

        @Suppress("RemoveExplicitTypeArguments")
        private fun loadInterstitial(
            slotId: Int?,
            adapter: MyTargetAdapter,
            options: FetchOptions,
            future: SettableFuture<DisplayableFetchResult>
        ) {
            val ad = MyTargetCachedInterstitialAd(
                slotId,
                adapter.context,
                AdDisplay.newBuilder().build()
            )

            when (val pmnAd = options.pmnAd) {
                is PMNAd -> {
                    Logger.debug("MyTargetCachedInterstitialAd - loadPmn() called. " +
                            "PMN = $pmnAd")
                    // Programmatic path: the listener is attached first, then the ad is loaded
                    // from the bid markup instead of by slot id.
                    ad.lazyInterstitialAd.value.listener =
                        MyTargetCachedInterstitialListener(ad, future)
                    ad.lazyInterstitialAd.value.loadFromBid(pmnAd.getMarkup())
                }
                else -> {
                    Logger.debug("MyTargetCachedInterstitialAd - load() called")
                    // Waterfall path: same listener wiring, then a plain load by the slot id given
                    // to MyTargetCachedInterstitialAd.
                    ad.lazyInterstitialAd.value.listener =
                        MyTargetCachedInterstitialListener(ad, future)
                    ad.lazyInterstitialAd.value.load()
                }
            }
        }

        private fun loadRewarded(
            slotId: Int?,
            adapter: MyTargetAdapter,
            options: FetchOptions,
            future: SettableFuture<DisplayableFetchResult>
        ) {
            val ad = MyTargetCachedRewardedAd(
                slotId,
                adapter.context,
                AdDisplay.newBuilder().build()
            )

            when (val pmnAd = options.pmnAd) {
                is PMNAd -> {
                    Logger.debug("MyTargetCachedRewardedAd - loadPmn() called. " +
                            "PMN = $pmnAd")
                    // Programmatic rewarded load: MyTargetRewardedAdListener is attached before
                    // loadFromBid so it can complete the future with the result.
                    ad.rewardedAd.value.listener = MyTargetRewardedAdListener(ad, future)
                    ad.rewardedAd.value.loadFromBid(pmnAd.getMarkup())
                }
                else -> {
                    Logger.debug("MyTargetCachedRewardedAd - load() called")
                    // Waterfall rewarded load: the listener must be set before load(), otherwise
                    // nothing would complete the future returned by performNetworkFetch.
                    ad.rewardedAd.value.listener = MyTargetRewardedAdListener(ad, future)
                    ad.rewardedAd.value.load()
                }
            }
        }
    }
}
