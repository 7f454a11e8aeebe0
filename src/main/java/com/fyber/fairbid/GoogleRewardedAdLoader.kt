/*
 * Loads a Google rewarded ad for a network instance and returns a future that
 * GoogleRewardedFetchListener completes. A programmatic (PMN) request to an adapter that is not a
 * ProgrammaticNetworkAdapter is refused at once with an already-set NO_FILL result. Otherwise
 * placement info is written into the shared bundle, and an ad request is built from that bundle
 * and any PMN markup. The load itself is posted to the UI thread executor, so fetch returns before
 * the load starts.
 */
package com.fyber.fairbid

import android.content.Context
import android.os.Bundle
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.sdk.mediation.adapter.google.GoogleBaseNetworkAdapter
import com.google.android.gms.ads.AdRequest
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class GoogleRewardedAdLoader(
    private val context: Context,
    private val bundle: Bundle,
    private val activityProvider: ActivityProvider,
    private val uiThreadExecutorService: ExecutorService,
    private val executorService: ScheduledExecutorService,
    private val activityInterceptor: ActivityResumedListener,
    private val googleBaseNetworkAdapter: GoogleBaseNetworkAdapter
) : FetchableAd {

    private val rewardedAdLoaderName = "${googleBaseNetworkAdapter.getLogTag()}RewardedAdLoader"
    private val network: Network = googleBaseNetworkAdapter.network
    private val adRequestFactory: AdMobAdapterBase =
        googleBaseNetworkAdapter.getSdkWrapper()
    private val pmnTracker: AdUtils =
        googleBaseNetworkAdapter.testDeviceHelper

    /**
     * Decided once at construction from the adapter's type; it controls whether PMN loads are
     * accepted.
     */
    private val isProgrammatic: Boolean =
        googleBaseNetworkAdapter is ProgrammaticNetworkAdapter

    override fun fetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        Logger.debug("$rewardedAdLoaderName - load() called")
        return if ((fetchOptions.pmnAd != null) && !isProgrammatic) {
            Logger.debug("$rewardedAdLoaderName - load() for pmn called but it's not supported by ${googleBaseNetworkAdapter.getMarketingName()}.\nPMN = ${fetchOptions.pmnAd}")
            // The future is set before it is returned, so the caller sees the failure at once and
            // no SDK call is made.
            SettableFuture.create<DisplayableFetchResult>().apply {
                set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.NO_FILL,
                            "$rewardedAdLoaderName - ${network.marketingName} does not support programmatic interstitials."
                        )
                        )
                    )
            }
        } else {
            val fetchResult = SettableFuture.create<DisplayableFetchResult>()

            // Placement info must be in the bundle before createAdRequest reads it; the pair holds
            // the hybrid-setup flag and the ad request id.
            pmnTracker.putPlacementInfo(
                bundle,
                fetchOptions.isHybridSetup to fetchOptions.adRequestId,
                fetchOptions.isPmnLoad
            )

            val adRequest: AdRequest =
                adRequestFactory.createAdRequest(bundle, fetchOptions.pmnAd?.markup)

            val rewardedFetchListener = GoogleRewardedFetchListener(
                fetchResult,
                activityProvider,
                uiThreadExecutorService,
                activityInterceptor,
                googleBaseNetworkAdapter,
                executorService,
                googleBaseNetworkAdapter.getLogTag()
            )

            // Only the SDK load call is posted to the UI thread executor; the future is returned
            // without waiting for it.
            uiThreadExecutorService.execute {
                adRequestFactory.loadRewardedAd(
                    context,
                    fetchOptions.networkInstanceId,
                    adRequest,
                    rewardedFetchListener
                )
            }

            fetchResult
        }
    }

}
