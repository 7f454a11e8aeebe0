/*
 * Connects the mediation SDK to Google Ad Manager, reusing the shared Google base adapter with Ad
 * Manager request and interstitial callback types. The base adapter calls createNetworkFetcher to
 * get a loader per ad type. Rewarded and interstitial loaders get this adapter and a fresh
 * activity interceptor, and banners get the adapter passed in. Request building goes through the
 * GamAdLoader object exposed as adapterConfig.
 */
package com.fyber.fairbid.sdk.mediation.adapter.google.gam

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import com.fyber.fairbid.BannerAdLoader2
import com.fyber.fairbid.FetchableAd
import com.fyber.fairbid.GamAdLoader
import com.fyber.fairbid.GamAdapterInfo
import com.fyber.fairbid.GoogleRewardedAdLoader
import com.fyber.fairbid.GoogleRewardedAdapter
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.DeviceUtils
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.LocationProvider
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.FetchCacheKeyPlacementIdProvider
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.mediation.adapter.google.GoogleBaseNetworkAdapter
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

/**
 * The type arguments tie the base adapter to AdManagerAdRequest and
 * AdManagerInterstitialAdLoadCallback. The Keep-annotated constructor forwards every dependency
 * unchanged, with GamAdapterInfo placed first.
 */
internal class GAMAdapter @Keep constructor(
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
) : GoogleBaseNetworkAdapter<AdManagerAdRequest, AdManagerInterstitialAdLoadCallback>(
    GamAdapterInfo,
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
     * Shared GamAdLoader object that the base adapter uses as this network's request
     * configuration.
     */
    override val adapterConfig: GamAdLoader =
        GamAdLoader

    /**
     * Chooses the loader from adType; all three ad types receive the caller's baseBundle, and only
     * UNKNOWN is rejected.
     */
    override fun createNetworkFetcher(
        adType: Constants.AdType,
        baseBundle: Bundle,
        context: Context,
        activityProvider: ActivityProvider,
        uiThreadExecutorService: ExecutorService,
        executorService: ScheduledExecutorService,
        googleBaseNetworkAdapter: GoogleBaseNetworkAdapter<*, *>
    ): FetchableAd {
        return when (adType) {
            // Interstitial fetches use GoogleRewardedAdapter, built with the same arguments as the
            // rewarded branch but with an interceptor created for the interstitial type.
            Constants.AdType.INTERSTITIAL ->
                GoogleRewardedAdapter(
                    context,
                    baseBundle,
                    activityProvider,
                    uiThreadExecutorService,
                    executorService,
                    createActivityInterceptor(adType),
                    this
                )

            Constants.AdType.REWARDED ->
                GoogleRewardedAdLoader(
                    context,
                    baseBundle,
                    activityProvider,
                    uiThreadExecutorService,
                    executorService,
                    createActivityInterceptor(adType),
                    this
                )

            // The banner loader takes the googleBaseNetworkAdapter argument rather than this, and
            // uses screenUtils from the base adapter.
            Constants.AdType.BANNER ->
                BannerAdLoader2(
                    baseBundle,
                    context,
                    uiThreadExecutorService,
                    screenUtils,
                    googleBaseNetworkAdapter
                )
            // Every enum constant has a branch, so the when needs no else; UNKNOWN fails with an
            // exception.
            Constants.AdType.UNKNOWN ->
                throw IllegalStateException("This should not happen at this stage")
        }
    }

    /**
     * Label used to tag this adapter's log output.
     */
    override val logTag: String = "GAM"

    /**
     * Identifies the mediated network as Ad Manager.
     */
    override val network: Network = Network.GAM

    /**
     * Drawable shown as this network's icon.
     */
    override val iconResource: Int = R.drawable.fb_ic_network_gam
}
