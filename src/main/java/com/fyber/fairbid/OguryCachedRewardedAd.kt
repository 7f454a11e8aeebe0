/*
 * Caches one Ogury rewarded ad per ad unit and exposes it through load, availability and show
 * calls. load attaches a listener bound to a single per-instance fetch-result future, then loads
 * either PMN markup or a regular ad. isAvailable reflects the Ogury ad's loaded flag, and show
 * returns the shared AdDisplay.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ad.OguryRewardedAd

internal class OguryCachedRewardedAd(
    oguryAPIWrapper: OguryApiWrapper,
    adUnitId: String,
    context: Context,
    adDisplay: AdDisplay
) : OguryBaseCachedAd(adUnitId, context, adDisplay, true), FetchableAd {

    /**
     * Built on first use, so whichever of isAvailable, show or load runs first creates the Ogury
     * ad.
     */
    private val rewardedAd by lazy {
        createRewardedAd(oguryAPIWrapper, context, adUnitId)
    }

    /**
     * There is one future per instance, so every load call returns this same object.
     */
    private val fetchResult = SettableFuture.create<DisplayableFetchResult>()

    override fun isAvailable(): Boolean {
        Logger.debug("OguryCachedRewardedAd - isAvailable()")
        return rewardedAd.isLoaded
    }

    override fun show(): AdDisplay {
        rewardedAd.show()
        Logger.debug("OguryCachedRewardedAd - show() called")
        return adDisplay
    }

    override fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        Logger.debug("OguryCachedRewardedAd - load() called")
        val listener = OguryRewardedListener(fetchResult, this)
        // The listener is attached before loading so that load callbacks can complete the future.
        rewardedAd.setListener(listener)
        if (fetchOptions.isPmnLoad) {
            val pmnAd = fetchOptions.pmnAd
            val markup = pmnAd?.markup
            // Null or empty markup skips the Ogury call and completes the future immediately with
            // an INTERNAL failure.
            if (!markup.isNullOrEmpty()) {
                rewardedAd.load(markup)
            } else {
                Logger.debug("OguryCachedRewardedAd - PMN markup is null or empty")
                fetchResult.set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.INTERNAL,
                            "PMN markup is null or empty"
                        )
                    )
                )
                return fetchResult
            }
        } else {
            rewardedAd.load()
        }
        return fetchResult
    }


    companion object {
        private fun createRewardedAd(
            oguryAPIWrapper: OguryApiWrapper,
            context: Context,
            adUnitId: String
        ): OguryRewardedAd = OguryRewardedAd(
            context,
            adUnitId,
            OguryApiWrapper.requestOptions
        )

    }
}
