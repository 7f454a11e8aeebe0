/*
 * Loads a Google banner AdView for one fetch and returns a future that the banner's listener
 * completes later. A PMN load through a non-programmatic adapter gets an already-failed NO_FILL
 * result at once. Otherwise, request parameters are written into the shared base bundle, an
 * AdRequest is built from that bundle and any PMN markup, and the view is created and loaded on
 * the UI thread executor.
 */
package com.fyber.fairbid

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.sdk.mediation.adapter.google.GoogleBaseNetworkAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import java.util.concurrent.ExecutorService

internal class BannerAdLoader2 constructor(
    private val baseBundle: Bundle,
    private val context: Context,
    private val uiThreadExecutor: ExecutorService,
    private val screenUtils: ScreenUtils,
    private val networkAdapter: GoogleBaseNetworkAdapter
) : FetchableAd {

    private val loggingTag = "${networkAdapter.logTag}BannerAdLoader"
    private val network = networkAdapter.network

    /**
     * These are aliases for the adapter's helpers. The size and parameter work goes through
     * testDeviceHelper, and the AdRequest is built by sdkWrapper.
     */
    private val requestBuilder = networkAdapter.sdkWrapper
    private val adSizeCalculator = networkAdapter.testDeviceHelper
    /**
     * This check runs once at construction, and load() uses it to refuse PMN ads that the adapter
     * cannot serve.
     */
    private val isProgrammatic = networkAdapter is ProgrammaticNetworkAdapter

    /**
     * The call returns at once and does not wait for the ad. The caller learns the outcome only
     * through the returned future.
     */
    override fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        Logger.debug("$loggingTag - load() called")
        return if (fetchOptions.pmnAd != null && !isProgrammatic) {
            Logger.debug(
                "$loggingTag - load() for pmn called but it's not supported by " +
                        "${networkAdapter.marketingName}.\nPMN = ${fetchOptions.pmnAd}"
            )
            SettableFuture.create<DisplayableFetchResult>().apply {
                set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.NO_FILL,
                            "$loggingTag - ${network.marketingName} does not support programmatic interstitials."
                        )
                    )
                )
            }
        } else {
            val fetchResultSettableFuture =
                SettableFuture.create<DisplayableFetchResult>()

            val options = fetchOptions.internalBannerOptions

            // This writes into the same baseBundle on every load, and it must happen before
            // createAdRequest so that the request carries this fetch's banner options, hybrid flag
            // and request id.
            adSizeCalculator.putRequestParams(
                bundle = baseBundle, options = options, context = context,
                screenUtils = screenUtils, bundles = Pair(
                    fetchOptions.isHybridSetup,
                    fetchOptions.adRequestId
                ),
                isPmnLoad = fetchOptions.isPmnLoad
            )

            // With no PMN ad the markup argument is null, which builds a regular waterfall
            // request.
            val request = requestBuilder.createAdRequest(baseBundle, fetchOptions.pmnAd?.markup)

            // The AdView is created and loaded on the UI executor, so this method never touches
            // the view on the calling thread.
            uiThreadExecutor.execute {
                Companion.loadBanner(
                    this,
                    fetchResultSettableFuture,
                    request,
                    options,
                    fetchOptions
                )
            }

            fetchResultSettableFuture
        }
    }

    private companion object {
        /**
         * This runs on the UI executor. It sets the size, unit id and listener before loadAd, so
         * the first callback already reaches the future.
         */
        fun loadBanner(
            adapter: BannerAdLoader2, future: SettableFuture<DisplayableFetchResult>,
            request: AdRequest,
            options: InternalBannerOptions,
            fetchOptions: FetchOptions
        ) {
            val view = AdView(adapter.context)

            view.adSize = adapter.adSizeCalculator.getBannerAdSize(adapter.context, adapter.screenUtils, options)
            view.adUnitId = fetchOptions.networkInstanceId
            view.setBackgroundColor(Color.TRANSPARENT)

            view.layoutDirection = View.LAYOUT_DIRECTION_INHERIT
            // The listener is given the future, so this is where the future returned by load()
            // gets completed.
            view.adListener = BannerAdFetchListener(view, future, adapter.networkAdapter.logTag)
            view.loadAd(request)
        }
    }
}
