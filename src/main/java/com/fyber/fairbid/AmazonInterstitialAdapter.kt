/*
 * Builds the Amazon interstitial on top of ApsCachedInterstitialAd. Every constructor argument
 * passes straight through, and a freshly built default AdDisplay is added. The class supplies the
 * DTB listener, the network name and the ad type that the base class asks for.
 */
package com.fyber.fairbid

import android.content.Context
import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class AmazonInterstitialAdapter(
    price: Double,
    bidInfo: String,
    fetchFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    context: Context,
    activityProvider: ActivityProvider,
    apsApiWrapper: ApsApiWrapper,
    executorService: ScheduledExecutorService
) : ApsCachedInterstitialAd(
    price,
    bidInfo,
    fetchFuture,
    uiThreadExecutorService,
    context,
    activityProvider,
    apsApiWrapper,
    executorService,
    AdDisplay.newBuilder().build()
) {
    /**
     * Each call creates a new InterstitialAdWrapper around this instance, so the wrapper reports
     * to this adapter and not to a shared object.
     */
    override fun createListener(): DTBAdInterstitialListener =
        InterstitialAdWrapper(this)

    override fun getNetworkName(): String = NETWORK_NAME
    override fun getAdType(): Constants.AdType = Constants.AdType.INTERSTITIAL

    companion object {
        /**
         * getNetworkName returns this class name rather than a shorter network identifier.
         */
        private const val NETWORK_NAME = "AmazonInterstitialAdapter"
    }
}
