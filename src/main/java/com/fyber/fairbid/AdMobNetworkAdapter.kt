/*
 * Adapts the generic interstitial loader to Google's InterstitialAd type. Every constructor
 * dependency passes unchanged to BaseInterstitialAdLoader. The class then supplies the two pieces
 * the base asks for: a load callback that wraps the base fetch listener, and a factory that turns
 * loaded ads into interstitial adapters.
 */
package com.fyber.fairbid

import android.content.Context
import android.os.Bundle
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.sdk.mediation.adapter.google.admob.AdMobAdapter
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

internal class AdMobNetworkAdapter(
        context: Context,
        bundle: Bundle,
        activityProvider: ActivityProvider,
        uiThreadExecutorService: ExecutorService,
        executorService: ScheduledExecutorService,
        activityInterceptor: ActivityResumedListener,
        googleBaseNetworkAdapter: AdMobAdapter
) : BaseInterstitialAdLoader<InterstitialAd>(
        context,
        bundle,
        activityProvider,
        uiThreadExecutorService,
        executorService,
        activityInterceptor,
        googleBaseNetworkAdapter
) {

    /**
     * Builds a new callback around the given listener on each call. The return type is Any, so
     * nothing here ties the callback to a specific SDK interface.
     */
    override fun createLoadListener(baseFetchListener: BaseAdLoadListener<InterstitialAd>): Any =
        InterstitialLoadCallback(baseFetchListener)

    /**
     * Passes this loader to the factory, which gives the factory a reference back to the loader
     * that created it.
     */
    override fun createAdRegistry(): AdConverter<InterstitialAd, BaseInterstitialAdapter<InterstitialAd>> =
        InterstitialAdFactory(this)

}
