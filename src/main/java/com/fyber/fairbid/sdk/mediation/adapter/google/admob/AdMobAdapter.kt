/*
 * Connects the mediation SDK to the Google Mobile Ads SDK for interstitial, rewarded and banner
 * ads, and also acts as a programmatic network adapter. The base adapter calls
 * createNetworkFetcher to get a per-ad-type loader; the loader gets this adapter, or the adapter
 * passed in for banners, and a fresh activity interceptor. For bidding, getProgrammaticSessionInfo
 * builds an extras bundle, turns it into an AdRequest through adapterConfig, and asks
 * QueryInfo.generate for a signal. It then blocks on a latch, which it shares with
 * AdMobQueryInfoCallback along with a result reference, until that callback or the no-format
 * branch releases it.
 */
package com.fyber.fairbid.sdk.mediation.adapter.google.admob

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import com.fyber.fairbid.AdMobAdapterInfo
import com.fyber.fairbid.AdMobApiWrapper
import com.fyber.fairbid.AdMobNetworkAdapter
import com.fyber.fairbid.AdMobQueryInfoCallback
import com.fyber.fairbid.BannerAdLoader2
import com.fyber.fairbid.FetchableAd
import com.fyber.fairbid.GoogleRewardedAdLoader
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
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.FairBidListenerHandler
import com.fyber.fairbid.sdk.mediation.adapter.google.GoogleBaseNetworkAdapter
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.query.QueryInfo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import kotlin.jvm.internal.Ref

/**
 * The constructor is annotated with androidx Keep so code shrinking does not remove it; it
 * forwards every dependency unchanged to the base adapter, with AdMobAdapterInfo placed first.
 */
internal class AdMobAdapter @Keep constructor(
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
) : GoogleBaseNetworkAdapter<AdRequest, InterstitialAdLoadCallback>(
    AdMobAdapterInfo,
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
     * Shared AdMobApiWrapper object; getProgrammaticSessionInfo uses it to turn the extras bundle
     * into an AdRequest.
     */
    override val adapterConfig: AdMobApiWrapper =
        AdMobApiWrapper

    /**
     * Picks the loader type from adType; the interstitial and rewarded loaders get this adapter,
     * while the banner loader gets the googleBaseNetworkAdapter argument instead.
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
            // Each call creates a new interceptor for the requested ad type, so loaders never
            // share one.
            Constants.AdType.INTERSTITIAL ->
                AdMobNetworkAdapter(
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
            Constants.AdType.BANNER ->
                BannerAdLoader2(
                    baseBundle,
                    context,
                    uiThreadExecutorService,
                    screenUtils,
                    googleBaseNetworkAdapter
                )
            // The when covers every enum constant, so it needs no else; an UNKNOWN type reaching
            // this point fails with an exception instead of returning a loader.
            Constants.AdType.UNKNOWN ->
                throw IllegalStateException("This should not happen at this stage")
        }
    }

    override val logTag: String = "AdMob"

    override val network: Network = Network.ADMOB

    /**
     * Fixed at true: the bidding signal arrives through the QueryInfo callback rather than from a
     * direct return.
     */
    override val isBiddingRetrievalProcessAsync: Boolean
        get() = true

    /**
     * Blocks the calling thread until a result is ready, so it must not run on the UI thread. It
     * returns null for an ad type with no AdFormat, because nothing writes to the reference.
     */
    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo? {
        // The count of 1 is released exactly once, either by the query callback or by the else
        // branch below.
        val countDownLatch = CountDownLatch(1)
        val sessionInfoRef = Ref.ObjectRef<ProgrammaticSessionInfo>()

        // UNKNOWN maps to null, which skips the query entirely.
        val adFormat = when (network.adType) {
            Constants.AdType.INTERSTITIAL -> AdFormat.INTERSTITIAL
            Constants.AdType.REWARDED -> AdFormat.REWARDED
            Constants.AdType.BANNER -> AdFormat.BANNER
            else -> null
        }
        if (adFormat != null) {
            val bundle = Bundle()
            // Every query bundle carries this platform tag, whatever the ad type.
            bundle.putString("platform_name", "fyber")
            // Request non-personalized ads
            if (gdprConsent == 0) {
                // Only a consent value of exactly 0 adds this flag; any other value leaves it out
                // of the bundle.
                bundle.putString("npa", "1")
            }

            // Full-screen formats get placement info, and banners get request parameters built
            // from the request's banner options and the screen. UNKNOWN cannot get here because
            // adFormat would be null, so its branch exists only to keep the when exhaustive.
            when (network.adType) {
                Constants.AdType.INTERSTITIAL,
                Constants.AdType.REWARDED -> adUtils.putPlacementInfo(
                    bundle,
                    null,
                    true
                )
                Constants.AdType.BANNER -> adUtils.putRequestParams(
                    bundle,
                    mediationRequest.internalBannerOptions,
                    context,
                    screenUtils,
                    null,
                    true
                )
                Constants.AdType.UNKNOWN -> Unit
            }
            // The request is created after the bundle is complete, so the npa flag and placement
            // extras are part of it.
            val adRequest: AdRequest = adapterConfig.createAdRequest(bundle, null)
            // The call returns at once; the callback later fills sessionInfoRef and counts down
            // the shared latch.
            QueryInfo.generate(
                context,
                adFormat,
                adRequest,
                AdMobQueryInfoCallback(
                    sessionInfoRef,
                    this,
                    countDownLatch
                )
            )
        } else {
            // With no format nothing is queried, so the latch is released here; otherwise await
            // would never return.
            countDownLatch.countDown()
        }

        // Blocks until the query info callback has delivered its result
        countDownLatch.await()
        // Null when no AdFormat matched; otherwise it holds whatever the callback stored.
        return sessionInfoRef.element
    }

    override val iconResource: Int = R.drawable.fb_ic_network_admob

    /**
     * Fixed at true for this network.
     */
    override val supportsMultiplePmnLoadsPerPlacement: Boolean
        get() = true
}
