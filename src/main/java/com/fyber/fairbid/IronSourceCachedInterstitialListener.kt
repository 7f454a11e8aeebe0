/*
 * Routes IronSource demand-only interstitial callbacks, keyed by instance id, to the mediation
 * layer. Load callbacks remove the matching entry from pendingLoads and complete its future with
 * either the ad or a mapped fetch failure. Display callbacks use activeAds: opened and clicked
 * leave the entry in place so they can fire repeatedly, while closed and show-failed remove it.
 * Callbacks for ids that are absent from the relevant map are ignored.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

class IronSourceCachedInterstitialListener : ISDemandOnlyInterstitialListener {

    /**
     * Maps an instance id to the future awaiting that load and the ad to hand back when the load
     * succeeds.
     */
    val pendingLoads = mutableMapOf<String, Pair<SettableFuture<DisplayableFetchResult>, IronSourceCachedInterstitialAd>>()
    val activeAds = mutableMapOf<String, IronSourceCachedInterstitialAd>()

    override fun onInterstitialAdLoadFailed(instance: String, ironSourceError: IronSourceError) {
        // The entry is removed before the future is completed, so only the first load outcome for
        // an id settles the future and a later callback finds nothing.
        pendingLoads.remove(instance)?.let { (future, _) ->
            log("onFetchError")
            future.set(
                DisplayableFetchResult(
                    FetchFailure(
                        IronSourceErrorMapper.toRequestFailure(ironSourceError),
                        ironSourceError.errorMessage
                    )
                )
            )
        }
    }

    override fun onInterstitialAdReady(instance: String) {
        pendingLoads.remove(instance)?.let { (future, ad) ->
            log("onLoad")
            future.set(DisplayableFetchResult(ad))
        }
    }

    override fun onInterstitialAdOpened(instance: String) {
        activeAds[instance]?.let { ad ->

            log("onImpression")
            ad.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        }
    }

    override fun onInterstitialAdClosed(instance: String) {
        // Removing the entry before setting closeListener means later callbacks for this id no
        // longer reach the ad.
        activeAds.remove(instance)?.let { ad ->
            log("onClose")
            ad.adDisplay.closeListener.set(true)
        }
    }

    override fun onInterstitialAdShowFailed(instance: String, ironSourceError: IronSourceError) {
        activeAds.remove(instance)?.let { ad ->
            log("onShowError")
            ad.adDisplay.displayEventStream.sendEvent(
                DisplayResult(DisplayResult.Error(
                    when (ironSourceError.errorCode) {
                        // Error codes map to display error types as listed. Any other code, for
                        // example 1234, becomes REQUEST_ERROR, and every case carries
                        // RequestFailure.UNKNOWN.
                        607, 608, 609, 1006, 1025, 1055 -> DisplayResult.ErrorType.TIMEOUT
                        509, 1058, 1158 -> DisplayResult.ErrorType.NOT_READY
                        1057 -> DisplayResult.ErrorType.AD_EXPIRED
                        1060, 1061, 1062 -> DisplayResult.ErrorType.APP_NOT_FOREGROUND
                        else -> DisplayResult.ErrorType.REQUEST_ERROR
                    }, ironSourceError.errorMessage, RequestFailure.UNKNOWN
                ))
            )
        }
    }

    override fun onInterstitialAdClicked(instance: String) {
        activeAds[instance]?.let { ad ->
            log("onClick")
            ad.adDisplay.clickEventStream.sendEvent(true)
        }
    }

    private fun log(event: String) {
        Logger.debug("IronSourceCachedInterstitialAd - $event() called")
    }
}
