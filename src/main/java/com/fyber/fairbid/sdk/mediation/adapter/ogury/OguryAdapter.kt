/*
 * Plugs the Ogury ad SDK into the mediation framework as a network adapter that also takes part in
 * programmatic bidding. onInit reads the asset key from the configuration, and onStart needs that
 * key; it then sets a child-privacy level and starts the SDK with a listener that is given this
 * adapter. A fetch builds an ad unit id from the request's network instance id, adding a test
 * suffix when test mode is on, and hands it to a new cached banner, interstitial or rewarded
 * object whose load returns the result future. Bid session info is gathered by blocking on a latch
 * until a bid-token callback fills a shared reference. The only mutable state is testMode and
 * assetKey.
 */
package com.fyber.fairbid.sdk.mediation.adapter.ogury

import android.content.Context

import androidx.annotation.Keep

import com.fyber.fairbid.OguryApiWrapper
import com.fyber.fairbid.OguryBidTokenCallback
import com.fyber.fairbid.OguryCachedBannerAd
import com.fyber.fairbid.OguryCachedInterstitialAd
import com.fyber.fairbid.OguryCachedRewardedAd
import com.fyber.fairbid.OguryStartListener
import com.fyber.fairbid.AdapterDisabledReason
import com.fyber.fairbid.StartFailureReason
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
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
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler

import java.util.EnumSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import com.ogury.ad.OguryBidTokenProvider
import com.ogury.sdk.Ogury

class OguryAdapter @Keep constructor(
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
     * Starts false and changes only through setTestMode. Fetches read it when building ad unit
     * ids, and testModeInfo reads it when reporting.
     */
    private val testMode = AtomicBoolean()
    /**
     * Always true. It is exposed through isAdapterStartAsync.
     */
    private val adapterStartAsync: Boolean
        get() = true
    /**
     * Always true. It is exposed through isBiddingRetrievalProcessAsync.
     */
    private val biddingRetrievalProcessAsync: Boolean
        get() = true
    override val network: Network
        get() = Network.OGURY
    override val iconResource: Int
        get() = R.drawable.fb_ic_network_ogury

    /**
     * Returns the OguryApiWrapper object each time. It is passed to every cached ad created in
     * performNetworkFetch.
     */
    private val instance: OguryApiWrapper
        get() = OguryApiWrapper

    override val activities: List<String>
        get() = listOf(
            "com.ogury.ad.interstitial.ui.InterstitialActivity",
            "com.ogury.ad.interstitial.ui.InterstitialAndroid8TransparentActivity",
            "com.ogury.ad.interstitial.ui.InterstitialAndroid8RotableActivity"
        )

    /**
     * Looks up the class again on every read, and logs an error each time while it is missing.
     * isOnBoard is true only when this returns null.
     */
    override val adapterDisabledReason: AdapterDisabledReason?
        get() = if (!Utils.classExists("com.ogury.sdk.Ogury")) {
            Logger.error("OguryAdapter - $canonicalName not 'on board': class com.ogury.sdk.Ogury not found in the class path. Make sure you've declared the Ogury dependency.")
            AdapterDisabledReason.SDK_NOT_INTEGRATED
        } else {
            null
        }

    override val allAdTypeCapabilities: EnumSet<AdType>
        get() = EnumSet.of(
            AdType.INTERSTITIAL,
            AdType.REWARDED,
            AdType.BANNER
        )

    /**
     * Stays null until onInit runs. onInit throws if the value it stores is null or empty.
     */
    private var assetKey: String? = null

    override fun onInit() {
        // If there is no configuration, the key stays null and the check below fails with
        // NOT_CONFIGURED.
        assetKey = configuration?.getValue(CONFIG_ASSET_KEY_IDENTIFIER)

        if (assetKey.isNullOrEmpty()) {
            throw AdapterException(
                StartFailureReason.NOT_CONFIGURED,
                "Ogury's asset key is not present."
            )
        }
    }

    override fun onStart() {
        // The elvis operator only catches null. An empty key has already been rejected in onInit.
        val assetKey = assetKey ?: throw AdapterException(
            StartFailureReason.NOT_CONFIGURED,
            "Ogury's asset key is not present."
        )

        // store COPPA settings for the SDK
        val coppaFlag = isAdvertisingIdDisabled || user.isChild
        // The flag is true if either source asks for it. For example, a user who is not a child
        // but has the advertising id disabled still gets the flag.
        Logger.debug("OguryAdapter - setting COPPA flag with the value of $coppaFlag")
        // Maps true to level 2 and false to level 1, and this is set before Ogury.start.
        Ogury.applyChildPrivacy(
            when (coppaFlag) {
                true -> 2
                false -> 1
            }
        )

        // The listener receives this adapter, so the SDK's start outcome can be sent back to it.
        Ogury.start(context, assetKey, OguryStartListener(this))
    }

    /**
     * GDPR consent is ignored here, so nothing is forwarded to the SDK.
     */
    override fun setGdprConsent(consent: Int) {
        // no-op
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        // Declared var so the suffix can be appended. For example, "12345" becomes "12345_test"
        // when test mode is on.
        var adUnitId = fetchOptions.networkInstanceId

        if (testMode.get()) {
            adUnitId += TEST_MODE_PLACEMENT_SUFFIX
        }
        Logger.debug("OguryAdapter - adUnitId: $adUnitId")

        // Returns a future that is already completed with a CONFIGURATION_ERROR failure, instead
        // of throwing.
        if (adUnitId.isEmpty()) {
            return SettableFuture.create<DisplayableFetchResult>().apply {
                set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.CONFIGURATION_ERROR,
                            "There's no ${R.string.fb_ts_network_instance_ad_unit_id} defined for this request"
                        )
                    )
                )
            }
        }

        // Each fetch constructs a fresh cached ad object, and its load call supplies the returned
        // future.
        return when (fetchOptions.adType) {
            // The banner constructor takes the context before adUnitId, while the other two take
            // the id first.
            AdType.BANNER -> OguryCachedBannerAd(
                instance,
                context,
                adUnitId
            ).load(fetchOptions)

            // Interstitial and rewarded ads each get a new, empty AdDisplay built for this fetch.
            AdType.INTERSTITIAL -> OguryCachedInterstitialAd(
                instance,
                adUnitId,
                context,
                AdDisplay.newBuilder().build()
            ).load(fetchOptions)

            AdType.REWARDED -> OguryCachedRewardedAd(
                instance,
                adUnitId,
                context,
                AdDisplay.newBuilder().build()
            ).load(fetchOptions)

            else -> SettableFuture.create<DisplayableFetchResult>().apply {
                set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.INTERNAL,
                            "Ad type ${fetchOptions.adType} is not supported"
                        )
                    )
                )
            }
        }
    }

    /**
     * Blocks the calling thread. latch.await has no timeout, so it returns only once the callback
     * counts down, or throws InterruptedException if the thread is interrupted.
     */
    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo? = CountDownLatch(1).let { latch ->
        val result = Ref.ObjectRef<ProgrammaticSessionInfo?>()

        OguryBidTokenProvider.getBidToken(
            context,
            OguryBidTokenCallback(result, network, this, latch)
        )

        // blocks until the callback has stored the session info and counted down
        latch.await()
        result.element
    }

    /**
     * Bidding supports the same three ad types as regular fetching.
     */
    override val allProgrammaticAdTypeCapabilities: EnumSet<AdType>
        get() = EnumSet.of(
            AdType.INTERSTITIAL,
            AdType.REWARDED,
            AdType.BANNER
        )

    override val hasTestMode: Boolean
        get() = true

    /**
     * Affects only fetches that run later, because ad unit ids are built when a fetch starts.
     */
    override fun setTestMode(enabled: Boolean) {
        testMode.set(enabled)
    }

    /**
     * Pairs a fixed description with the current value of the flag.
     */
    override val testModeInfo: Pair<String, Boolean>
        get() = Pair(
            "Appending $TEST_MODE_PLACEMENT_SUFFIX to Ad Unit IDs",
            testMode.get()
        )

    override val minimumSupportedVersion: String
        get() = "6.0.1"

    /**
     * Asks the SDK for its version on every read.
     */
    override val marketingVersion: String
        get() = Ogury.getSdkVersion().toString()

    override fun muteAdsOnStart(mute: Boolean) {
        // no-op
    }

    /**
     * Appends the suffix whatever the adType and whatever the testMode flag. For example, "abc"
     * becomes "abc_test".
     */
    override fun provideTestModePmnInstanceId(
        adType: AdType,
        instanceId: String
    ): String = instanceId + TEST_MODE_PLACEMENT_SUFFIX

    /**
     * Shows "Asset key: null" if read before onInit has stored a key.
     */
    override val credentialsInfo: List<String>
        get() = listOf("Asset key: $assetKey")

    /**
     * Checks the configuration, not the assetKey field, so this can be true before onInit has run.
     */
    override val areCredentialsAvailable: Boolean
        get() = !isConfigEmpty(CONFIG_ASSET_KEY_IDENTIFIER)

    override val isAdapterStartAsync: Boolean
        get() = adapterStartAsync

    /**
     * Derived from adapterDisabledReason, so it repeats the class lookup and the error logging.
     */
    override val isOnBoard: Boolean
        get() = adapterDisabledReason == null

    override val isBiddingRetrievalProcessAsync: Boolean
        get() = biddingRetrievalProcessAsync

    override val permissions: List<String>
        get() = listOf(
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"
        )

    override val instanceNameResource: Int
        get() = R.string.fb_ts_network_instance_ad_unit_id

    companion object {
        /**
         * Used both for fetch ids when test mode is on and for PMN test instance ids.
         */
        private const val TEST_MODE_PLACEMENT_SUFFIX = "_test"
        /**
         * The configuration key that onInit reads and areCredentialsAvailable checks.
         */
        private const val CONFIG_ASSET_KEY_IDENTIFIER = "asset_key"
    }
}
