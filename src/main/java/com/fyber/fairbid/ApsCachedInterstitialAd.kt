/*
 * Loads an Amazon APS interstitial from a stored bid and reports the outcome through one shared
 * future, which is also handed to SdkData. load() fails the future at once for programmatic loads;
 * otherwise it posts fetchInterstitial() to the UI-thread executor and returns the still-pending
 * future. fetchInterstitial() builds a DTBAdInterstitial on the foreground activity with the
 * listener from createListener(), and that listener is left to complete the future. Subclasses
 * supply the network name, ad type and listener, and onClose() marks the display as closed through
 * the shared AdDisplay.
 */
package com.fyber.fairbid

import android.content.Context
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

abstract class ApsCachedInterstitialAd constructor(
    price: Double,
    val bidInfo: String,
    private val fetchFuture: SettableFuture<DisplayableFetchResult>,
    val uiThreadExecutorService: ExecutorService,
    context: Context,
    val activityProvider: ActivityProvider,
    val apsApiWrapper: ApsApiWrapper,
    val executorService: ScheduledExecutorService,
    val adDisplay: AdDisplay
) : SdkData(price, fetchFuture), FetchableAd {

    /**
     * Stays null until fetchInterstitial() runs on the UI thread with a foreground activity; after
     * that it holds the interstitial from the most recent fetch.
     */
    var interstitial: DTBAdInterstitial? = null

    /**
     * Fetches the interstitial for the stored bid; programmatic loads are answered with a no-fill failure.
     */
    override fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        Logger.debug("${getNetworkName()} - load() called")

        if (fetchOptions.isPmnLoad) {
            fetchFuture.set(
                DisplayableFetchResult(FetchFailure(
                    RequestFailure.NO_FILL,
                    "${getNetworkName()} - Amazon APS does not support programmatic ${getAdType().toString().lowercase()}."
                ))
            )
        } else {
            // Building and fetching happen on the UI-thread executor, so the caller gets back an
            // unfinished future and learns the result later.
            uiThreadExecutorService.execute {
                fetchInterstitial()
            }
        }

        return fetchFuture
    }

    private fun fetchInterstitial() {
        val currentActivity = activityProvider.getForegroundActivity()

        if (currentActivity != null) {
            val dtbAdInterstitialListener = createListener()
            val interstitial = DTBAdInterstitial(currentActivity, dtbAdInterstitialListener)
            interstitial.fetchAd(bidInfo)
            // Stored only after fetchAd() has been started; nothing here completes fetchFuture on
            // success.
            this.interstitial = interstitial
        } else {
            // Without a foreground activity no DTBAdInterstitial can be built, so the fetch fails
            // at once with NO_ACTIVITY.
            fetchFuture.set(DisplayableFetchResult(FetchFailure.NO_ACTIVITY))
        }
    }

    abstract fun getNetworkName(): String

    abstract fun getAdType(): Constants.AdType

    abstract fun createListener(): DTBAdInterstitialListener

    /**
     * Setting closeListener to true is how the shared AdDisplay learns that the ad was dismissed.
     */
    open fun onClose() {
        Logger.debug("${getNetworkName()} - onClose() triggered")
        adDisplay.closeListener.set(true)
    }
}
