/*
 * Listens for ironSource demand-only banner events for one IronSourceCachedBannerAd. Only load
 * failures touch the fetch future, which receives a FetchFailure whose RequestFailure comes from
 * IronSourceErrorMapper. Clicks go to the ad's click stream. Load success, shown and
 * left-application events only log or do nothing.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal class IronSourceBannerEventListener(
    private val cachedBannerAd: IronSourceCachedBannerAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : ISDemandOnlyBannerListener {

    /**
     * fetchResult is left unset on a successful load.
     */
    override fun onBannerAdLoaded(instanceId: String?) {
        // No-op
    }

    override fun onBannerAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
        Logger.debug("IronSourceBannerListener - onBannerAdLoadFailed")

        val errorMessage = ironSourceError.errorMessage

        // This callback means there was an error fetching an ad
        Logger.debug("IronSourceCachedBannerAd - onFetchError() called")
        // The network's own error message travels with the mapped failure type, so callers see
        // both.
        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    IronSourceErrorMapper.toRequestFailure(ironSourceError),
                    ironSourceError.errorMessage
                )
            )
        )
    }

    override fun onBannerAdClicked(instanceId: String) {
        Logger.debug("IronSourceBannerListener - onBannerAdClicked")

        Logger.debug("IronSourceCachedBannerAd - onClick() called")
        cachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onBannerAdLeftApplication(instanceId: String) {
        Logger.debug("IronSourceBannerListener - onBannerAdLeftApplication")
    }

    override fun onBannerAdShown(instanceId: String) {
        Logger.debug("IronSourceBannerListener - OnBannerAdShown")
    }
}
