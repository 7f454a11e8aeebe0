/*
 * Loads an interstitial through a Google-based network adapter and returns a future for the fetch
 * result. The constructor takes the network, request builder and test-device helper from that
 * adapter. Subclasses supply the ad converter and the SDK-specific load callback through the two
 * abstract hooks. load either fails at once for an unsupported programmatic request, or builds the
 * request, wraps the future in an InterstitialFetchListener and sends the request on the UI-thread
 * executor.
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

abstract class BaseInterstitialAdLoader(
    val context: Context,
    val baseBundle: Bundle,
    val activityProvider: ActivityProvider,
    val uiThreadExecutorService: ExecutorService,
    val executorService: ScheduledExecutorService,
    val activityInterceptor: ActivityResumedListener,
    val googleBaseNetworkAdapter: GoogleBaseNetworkAdapter
) : FetchableAd {

    val loaderName: String = googleBaseNetworkAdapter.logTag + "InterstitialAdLoader"
    val network : Network = googleBaseNetworkAdapter.network
    val requestBuilder : AdMobAdapterBase = googleBaseNetworkAdapter.sdkWrapper
    val requestTracker: AdUtils = googleBaseNetworkAdapter.testDeviceHelper
    /**
     * True when the adapter is a ProgrammaticNetworkAdapter; load rejects PMN requests when it is
     * false.
     */
    val isProgrammatic: Boolean = googleBaseNetworkAdapter is ProgrammaticNetworkAdapter

    override fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        Logger.debug("$loaderName - load() called")
        if (fetchOptions.pmnAd != null && !isProgrammatic) {
            Logger.debug(
                "$loaderName - load() for pmn called but it's not supported by ${googleBaseNetworkAdapter.marketingName}" +
                        ".\nPMN = ${fetchOptions.pmnAd}"
            )
            // The future is completed before it is returned, so the caller gets a NO_FILL result
            // without any ad request being sent.
            val failedFuture = SettableFuture.create<DisplayableFetchResult>()
            failedFuture.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.NO_FILL,
                        "$loaderName - ${network.marketingName} does not support programmatic interstitials."
                    )
                )
            )
            return failedFuture
        }
        val requestFuture = SettableFuture.create<DisplayableFetchResult>()
        val networkAdUnitId = fetchOptions.networkInstanceId
        val isHybridSetup: Boolean = fetchOptions.isHybridSetup()
        val adObject = fetchOptions.adRequestId
        val isPMN = fetchOptions.isPmnLoad()
        // Runs before createAdRequest, which reads the same baseBundle. The hybrid flag and the
        // adRequestId are passed together as one pair.
        requestTracker.putPlacementInfo(
            baseBundle,
            isHybridSetup to adObject,
            isPMN
        )
        val adRequest = requestBuilder.createAdRequest(baseBundle, fetchOptions.pmnAd?.markup)
        val converter = createAdRegistry()
        // load does not set this future again after this point; it reaches the subclass only
        // inside the listener given to createLoadListener.
        val loadCallback = createLoadListener(
            InterstitialFetchListener(requestFuture, converter, googleBaseNetworkAdapter.logTag))
        // The request is sent on the UI-thread executor while load returns the still pending
        // future straight away.
        uiThreadExecutorService.execute {
            sendAdRequest(networkAdUnitId, adRequest, loadCallback)
        }
        return requestFuture
    }


    protected companion object {
        /**
         * loadCallback is typed Any because each subclass builds a callback of its own SDK type in
         * createLoadListener.
         */
        fun BaseInterstitialAdLoader.sendAdRequest(
            networkAdUnitId: String,
            adRequest: AdRequest,
            loadCallback: Any,
        ) {
            requestBuilder.loadAdWithCallback(context, networkAdUnitId, adRequest, loadCallback)
        }
    }

    abstract fun createAdRegistry(): InterstitialAdConverter

    abstract fun createLoadListener(
        listener: InterstitialFetchListener
    ): Any
}
