/*
 * Plugs the GAM interstitial ad type into the shared interstitial loader. It supplies only two
 * pieces: the wrapper that adapts the loader's fetch listener, and the ad-loader listener, which
 * is given this adapter. The context, executors, activity tracking and GAM network adapter all
 * pass unchanged to the base class.
 */
package com.fyber.fairbid

import android.content.Context
import android.os.Bundle

import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.sdk.mediation.adapter.google.gam.GAMAdapter
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd

import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

internal class GoogleRewardedAdapter(
    context: Context,
    bundle: Bundle,
    activityProvider: ActivityProvider,
    uiThreadExecutorService: ExecutorService,
    executorService: ScheduledExecutorService,
    activityInterceptor: ActivityResumedListener,
    googleBaseNetworkAdapter: GAMAdapter
) : BaseInterstitialAdLoader<AdManagerInterstitialAd, FetchListenerAdapter>(
    context,
    bundle,
    activityProvider,
    uiThreadExecutorService,
    executorService,
    activityInterceptor,
    googleBaseNetworkAdapter
) {
    /**
     * Wraps the base fetch listener without adding any state of its own.
     */
    override fun createFetchCallback(baseFetchListener: BaseFetchListener) =
        FetchListenerAdapter(baseFetchListener)

    /**
     * Each call creates a new listener bound to this adapter.
     */
    override fun createAdLoaderListener(): AdLoaderListener = GoogleAdLoaderListener(this)
}
