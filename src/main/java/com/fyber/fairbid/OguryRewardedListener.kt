/*
 * Routes Ogury rewarded-ad callbacks either to the fetch future or to the cached ad's event
 * streams. The displayStarted flag decides how an error is handled. Before the flag is set, an
 * error completes the fetch future with a no-fill or classified failure. Once it is set, the error
 * code is mapped to a display error and sent to the display stream. Impression, click, reward and
 * close callbacks update the cached ad's listeners and streams directly.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryReward
import com.ogury.ad.OguryRewardedAd
import com.ogury.ad.OguryRewardedAdListener
import java.util.concurrent.atomic.AtomicBoolean

internal class OguryRewardedListener constructor(
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
    private val oguryCachedAd: OguryCachedRewardedAd
) : OguryRewardedAdListener {

    /**
     * Set by onAdLoaded rather than by showing, so any error that arrives after a successful load
     * goes down the display-error path.
     */
    private val displayStarted = AtomicBoolean(false)

    override fun onAdLoaded(oguryRewardedAd: OguryRewardedAd?) {
        displayStarted.set(true)
        fetchResult.set(DisplayableFetchResult(oguryCachedAd))
    }

    override fun onAdError(oguryRewardedAd: OguryRewardedAd, oguryError: OguryAdError) {
        // Errors after display started are display failures, otherwise fetch failures
        if (displayStarted.get()) {
            val displayResultError = if (oguryError != null) {
                // Codes 3203, 3200 and 3202 map to NOT_READY, AD_EXPIRED and APP_NOT_FOREGROUND.
                // Code 3002 and any other code fall back to INTERNAL_ERROR. All of them carry
                // Ogury's message and no RequestFailure.
                when (oguryError.code) {
                    3203 -> DisplayResult.Error(
                        DisplayResult.ErrorType.NOT_READY,
                        oguryError.message,
                        null,
                    )
                    3200 -> DisplayResult.Error(
                        DisplayResult.ErrorType.AD_EXPIRED,
                        oguryError.message,
                        null,
                    )
                    3202 -> DisplayResult.Error(
                        DisplayResult.ErrorType.APP_NOT_FOREGROUND,
                        oguryError.message,
                        null,
                    )
                    3002 -> DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        oguryError.message,
                        null,
                    )
                    else -> DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        oguryError.message,
                        null,
                    )
                }
            } else {
                DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR, "Some unknown error occurred", null
                )
            }
            oguryCachedAd.events.displayEventStream.sendEvent(DisplayResult(displayResultError))
            Logger.debug("OguryRewardedListener - onAdError")
        } else {
            // A no-fill error becomes RequestFailure.NO_FILL; for any other pre-load error,
            // OguryErrorClassifier chooses the failure type.
            if (OguryErrorClassifier.isNoFill(oguryError)) {
                fetchResult.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.NO_FILL, oguryError.message
                        )
                    )
                )
                Logger.debug("OguryRewardedListener - isNoFill")
            } else {
                fetchResult.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            OguryErrorClassifier.toRequestFailure(oguryError),
                            oguryError.message
                        )
                    )
                )
                Logger.debug("OguryRewardedListener - Unknown")
            }
        }
    }

    override fun onAdRewarded(oguryRewardedAd: OguryRewardedAd, ogurReward: OguryReward) {
        Logger.debug("OguryAdapter - onAdRewarded - Currency " + ogurReward.name + " with value " + ogurReward.value)
        Logger.debug("OguryCachedRewardedAd - onCompletion() called")
        // Only the reward flag is set; the currency name and value are logged but not passed on.
        oguryCachedAd.events.rewardListener.set(true)

        Logger.debug("OguryCachedRewardedAd - onReward()")
    }

    override fun onAdImpression(oguryRewardedAd: OguryRewardedAd) {
        // An impression counts both as a display success and as a billable impression.
        oguryCachedAd.events.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        oguryCachedAd.events.billableImpressionListener.set(true)
    }

    override fun onAdClicked(oguryRewardedAd: OguryRewardedAd) {
        oguryCachedAd.events.clickEventStream.sendEvent(true)
    }

    override fun onAdClosed(oguryRewardedAd: OguryRewardedAd) {
        // Close handling is left to the cached ad itself.
        oguryCachedAd.close()
    }
}
