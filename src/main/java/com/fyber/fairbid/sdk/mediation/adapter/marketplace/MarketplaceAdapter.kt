package com.fyber.fairbid.sdk.mediation.adapter.marketplace

import android.content.Context
import androidx.annotation.Keep
import com.fyber.fairbid.MarketplaceCachedAd
import com.fyber.fairbid.MarketplaceAuctionResponse
import com.fyber.fairbid.MarketplaceCachedBannerAd
import com.fyber.fairbid.MarketplaceCachedInterstitialAd
import com.fyber.fairbid.MarketplaceCachedRewardedAd
import com.fyber.fairbid.ads.RequestFailure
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
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge
import java.util.EnumSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

/**
 * The marketplace adapter.
 *
 * IMPORTANT:
 *  For adapter instantiation. Do not rename the class name or package name - reflection will need
 *  the original values as is.
 */
class MarketplaceAdapter @Keep @JvmOverloads constructor(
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
    appId: String,
    user: IUser,
    fairBidSdkVersion: String = "3.62.0",
    placementIdProvider: FetchCacheKeyPlacementIdProvider,
    isDebugLoggingOn: Boolean = Logger.isEnabled()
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
    private val mrecSupported = true

    /**
     * The marketplace bridge that handles communication between the SDK and the network
     */
    private val marketplaceBridge: MarketplaceBridge =
        MarketplaceBridge.initialize(
            context,
            appId,
            fairBidSdkVersion,
            isDebugLoggingOn
        )

    /**
     * @return the network this adapter mediates
     */
    override val network = Network.FYBERMARKETPLACE

    /**
     * @return the minimum version for which the adapter will be compatible.
     */
    override val minimumSupportedVersion = "8.3.7"

    /**
     * @return the marketplace version as reported by the bridge
     */
    override val marketingVersion: String
        get() = MarketplaceBridge.getVersion()

    /**
     * @return the resource id of the drawable to show as icon in the debugger.
     */
    override val iconResource = R.drawable.fb_dt_turbine

    /**
     * @return the list of permissions to be included in the manifest.
     */
    override val permissions
        get() = listOf(
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET"
        )

    /**
     * @return the list of activity names to be included in the manifest.
     */
    override val activities
        get() = listOf(
            "com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity",
            "com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore",
            "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"
        )

    /**
     * @return the list of credential info entries to be displayed in the debugger.
     */
    override val credentialsInfo
        get() = emptyList<Utils.SimpleEntry<String, String>>()

    /**
     * @return the set of all ad types supported by this adapter.
     */
    override val allAdTypeCapabilities
        get() = EnumSet.of(
            AdType.INTERSTITIAL,
            AdType.REWARDED,
            AdType.BANNER
        )

    /**
     * @return flag to indicate needing to start the network SDK right
     * after FairBid's SDK initialization (true) or by start call (false)
     */
    override fun shouldStartOnInit() = true

    /**
     * On init, flags the audience as a child for Inneractive when the advertising ID is disabled.
     */
    override fun onInit() {
        Logger.debug("MarketplaceAdapter - Initializing DT Exchange...")

        // IA child-directed-treatment based on the isAdvertisingIdDisabled flag
        if (isAdvertisingIdDisabled) {
            Logger.debug("MarketplaceAdapter - The advertising ID is disabled - calling InneractiveAdManager.currentAudienceIsAChild()…")
            // This runs on init, and shouldStartOnInit returns true, so the flag is applied before
            // any fetch through this adapter.
            InneractiveAdManager.currentAudienceIsAChild()
        }
    }

    /**
     * Nothing to do on start.
     */
    override fun onStart() { /* no-op */
    }

    /**
     * @return true, the user is always considered 'onboard'.
     */
    override fun isOnBoard() = true

    /**
     * @return always true.
     */
    override val areCredentialsAvailable
        get() = true

    /**
     * Starts a fetch from an auction result that was already won. Every early exit returns a
     * future that is already failed, never a pending one.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val fetchFuture = SettableFuture.create<DisplayableFetchResult>()

        val auctionResponse: MarketplaceAuctionResponse? = fetchOptions.marketplaceAuctionResponse
        // This is null when the fetch options carry no placement. The numeric id is passed on as a
        // string to every cached ad type.
        val placementId = fetchOptions.placement?.id?.toString()

        // Both the auction response and the placement id are required. If either is missing, the
        // future is resolved right away with an INTERNAL failure, so the caller never waits on a
        // fetch that was not started.
        if (auctionResponse == null || placementId == null) {
            // The placement is checked first, so when both are missing the message names the
            // placement.
            val err = if (placementId == null) {
                "Missing placement in the fetch options"
            } else "Missing auction response"

            fetchFuture.set(
                DisplayableFetchResult(
                    FetchFailure(RequestFailure.INTERNAL, err)
                )
            )
            return fetchFuture
        }
        val adapterResponse = auctionResponse.auctionResponseBody
        val extras = auctionResponse.extras

        // create the cached ad according to the ad type
        val adType = fetchOptions.adType
        // This is a `when` expression over AdType, so it must cover every value. A new ad type
        // will not compile until it gets a branch here.
        val marketplaceCachedAd: MarketplaceCachedAd? = when (adType) {
            AdType.INTERSTITIAL -> MarketplaceCachedInterstitialAd(
                activityProvider,
                placementId,
                marketplaceBridge,
                executorService
            )
            AdType.REWARDED -> MarketplaceCachedRewardedAd(
                activityProvider,
                placementId,
                marketplaceBridge,
                executorService
            )
            // Banners take the UI-thread executor and the context rather than the activity
            // provider and the background executor used by full-screen ads.
            AdType.BANNER -> MarketplaceCachedBannerAd(
                uiThreadExecutorService,
                placementId,
                marketplaceBridge,
                context
            )
            // This branch resolves the future with a failure itself and yields null, so no fetch
            // is started below.
            AdType.UNKNOWN -> {
                val errorMessage = "fetch for marketplace adapter called for an UNKNOWN ad format. This should never happen™ and it's probably a 🐞"
                Logger.error("MarketplaceAdapter - $errorMessage")

                fetchFuture.set(
                    DisplayableFetchResult(
                        FetchFailure(RequestFailure.INTERNAL, errorMessage)
                    )
                )
                null
            }
        }


        // if we have a cached ad, request it to be fetched and we're done.
        if (marketplaceCachedAd != null) {
            // Only here is the future still unset. It is handed to the cached ad together with the
            // auction body and extras.
            marketplaceCachedAd.fetch(fetchFuture, adapterResponse, extras)
        }

        // On the success path this future may still be pending when returned, so callers must wait
        // on it rather than read it at once.
        return fetchFuture
    }

    /**
     * We don't currently pass GDPR consent but the consent is passed on the auction.
     */
    override fun setGdprConsent(gdprConsent: Int) {
        Logger.debug("$marketingName - the consent is passed on the auction.")
    }

    /**
     * The marketplace adapter does support muting on start
     *
     * @param shouldMute true, if should start with no sound otherwise false.
     */
    override fun muteAdsOnStart(shouldMute: Boolean) {
        // The mute flag is handed to the bridge unchanged.
        marketplaceBridge.i(shouldMute)
    }

    /**
     * Checks if this adapter supports MREC format.
     */
    override fun isMRECSupported() = mrecSupported
}
