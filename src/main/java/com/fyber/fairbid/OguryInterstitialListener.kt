/*
 * Turns Ogury interstitial callbacks into FairBid fetch and display results for one cached ad.
 * Until a load arrives, errors complete the fetch future as failures; once loaded, the
 * isDisplaying flag is true and later errors go to the display event stream instead. Click,
 * impression and close callbacks go to the cached ad's display streams or its close method.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryInterstitialAd
import com.ogury.ad.OguryInterstitialAdListener

import java.util.concurrent.atomic.AtomicBoolean

class OguryInterstitialListener(private val fetchResult: SettableFuture<DisplayableFetchResult>,
                                private val oguryCachedAd: OguryCachedInterstitialAd)
    : OguryInterstitialAdListener {

    /**
     * Starts false and is only ever set to true, on load; it decides which path onAdError takes.
     */
    val isDisplaying = AtomicBoolean(false)

    /**
     * A load completes the fetch future with the cached ad; errors after it are display errors.
     */
    override fun onAdLoaded(ad: OguryInterstitialAd?) {
        isDisplaying.set(true)
        fetchResult.set(DisplayableFetchResult(oguryCachedAd))
    }

    override fun onAdError(ad: OguryInterstitialAd, error: OguryAdError) {
        // Display-phase error: each Ogury error code is mapped to a DisplayResult error type, and
        // the Ogury message is kept.
        if (isDisplaying.get()) {

            val errorType = if (error != null) {
                // Codes 3002, 3200, 3203 and 3202 map to INTERNAL_ERROR, AD_EXPIRED, NOT_READY and
                // APP_NOT_FOREGROUND; any other code falls back to INTERNAL_ERROR, so 3002 and an
                // unlisted code give the same result.
                when (error.code) {
                    3002 ->
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            error.message,
                            null
                        )
                    3200 ->
                        DisplayResult.Error(
                            DisplayResult.ErrorType.AD_EXPIRED,
                            error.message,
                            null
                        )
                    3203 ->
                        DisplayResult.Error(
                            DisplayResult.ErrorType.NOT_READY,
                            error.message,
                            null
                        )
                    3202 ->
                        DisplayResult.Error(
                            DisplayResult.ErrorType.APP_NOT_FOREGROUND,
                            error.message,
                            null
                        )
                    else ->
                        DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            error.message,
                            null
                        )
                }
            } else {
                DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    "Some unknown error occurred",
                    null
                )
            }

            oguryCachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult(errorType))

            Logger.debug("OguryInterstitialListener - onAdError")
        } else {
            // Fetch-phase error: no-fill errors become a NO_FILL failure, and every other error
            // takes its failure type from OguryErrorClassifier.classify; both keep the Ogury
            // message.
            when (OguryErrorClassifier.isNoFill(error)) {
                true -> {
                    fetchResult.set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.NO_FILL, error.message
                            )
                        )
                    )
                    Logger.debug("OguryInterstitialListener - isNoFill")
                }

                else -> {
                    fetchResult.set(
                        DisplayableFetchResult(
                            FetchFailure(
                                OguryErrorClassifier.classify(error),
                                error.message
                            )
                        )
                    )
                    Logger.debug("OguryInterstitialListener - Unknown")
                }
            }
        }
    }

    /**
     * Each click sends true on the click stream, so repeated clicks send repeated events.
     */
    override fun onAdClicked(ad: OguryInterstitialAd) {
        oguryCachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    /**
     * Closing is delegated to the cached ad rather than signalled on a stream here.
     */
    override fun onAdClosed(ad: OguryInterstitialAd) {
        oguryCachedAd.close()
    }

    /**
     * Success is reported on impression, not on load.
     */
    override fun onAdImpression(ad: OguryInterstitialAd) {
        oguryCachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }
}
