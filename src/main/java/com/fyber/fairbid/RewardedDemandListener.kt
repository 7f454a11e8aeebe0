/*
 * Routes rewarded-video callbacks from the IronSource demand-only listener to the cached ad with
 * the matching instance id. pendingLoads holds the future of each ad being loaded; a load success
 * or failure removes the entry and completes that future. activeAds holds ads that are showing;
 * they get reward, impression and click events until a show failure or a close removes them. A
 * callback for an id with no entry is ignored, so an entry must be added before its callback
 * arrives.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

class RewardedDemandListener : ISDemandOnlyRewardedVideoListener {
    val pendingLoads = mutableMapOf<String, Pair<SettableFuture<DisplayableFetchResult>, CachedRewardedAd>>()
    val activeAds = mutableMapOf<String, CachedRewardedAd>()

    override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
        // Because of remove(), only the first load callback for an id completes its future, here
        // with the cached ad as the fetch result.
        pendingLoads.remove(instanceId)?.let { (future, cachedAd) ->
            Logger.debug("IronSourceCachedRewardedAd - onLoad() called")
            future.set(DisplayableFetchResult(cachedAd))
        }
    }

    /**
     * Reward, impression and click events look up the ad without removing it, so each can fire
     * more than once while the ad is showing.
     */
    override fun onRewardedVideoAdRewarded(instanceId: String) {
        activeAds[instanceId]?.let { cachedAd ->
            Logger.debug("IronSourceCachedRewardedAd - onRewarded() called")
            cachedAd.adDisplay.rewardListener.set(true)
        }
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        activeAds[instanceId]?.let { cachedAd ->
            Logger.debug("IronSourceCachedRewardedAd - onImpression() called")
            cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        }
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
        activeAds.remove(instanceId)?.let { cachedAd ->
            Logger.debug("IronSourceCachedRewardedAd - onShowError() called")
            val displayEventStream: EventStream<DisplayResult> = cachedAd.adDisplay.displayEventStream
            // Map the IronSource error code to a display error type
            val errorType = when (ironSourceError.errorCode) {
                509 -> DisplayResult.ErrorType.NOT_READY
                1006, 1025, 1055 -> DisplayResult.ErrorType.TIMEOUT
                1158 -> DisplayResult.ErrorType.NOT_READY
                1057 -> DisplayResult.ErrorType.AD_EXPIRED
                1058 -> DisplayResult.ErrorType.NOT_READY
                607, 608, 609 -> DisplayResult.ErrorType.TIMEOUT
                1060, 1061, 1062 -> DisplayResult.ErrorType.APP_NOT_FOREGROUND
                else -> DisplayResult.ErrorType.REQUEST_ERROR
            }
            val errorMessage: String = ironSourceError.errorMessage
            displayEventStream.sendEvent(
                DisplayResult(DisplayResult.Error(errorType, errorMessage, RequestFailure.UNKNOWN))
            )
        }
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
        // A load error, unlike a show error, is converted with toRequestFailure() and keeps
        // IronSource's message.
        pendingLoads.remove(instanceId)?.let { (future, _) ->
            Logger.debug("IronSourceCachedRewardedAd - onFetchError() called")
            future.set(DisplayableFetchResult(
                FetchFailure(
                    ironSourceError.toRequestFailure(),
                    ironSourceError.errorMessage
                )
            ))
        }
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        activeAds.remove(instanceId)?.let { cachedAd ->
            Logger.debug("IronSourceCachedRewardedAd - onClose() called")
            // A close with no earlier reward settles the reward listener as false, so the reward
            // result is set before the close listener.
            if (!cachedAd.adDisplay.rewardListener.isDone) {
                cachedAd.adDisplay.rewardListener.set(false)
            }
            cachedAd.adDisplay.closeListener.set(true)
        }
    }

    override fun onRewardedVideoAdClicked(instanceId: String) {
        activeAds[instanceId]?.let { cachedAd ->
            Logger.debug("IronSourceCachedRewardedAd - onClick() called")
            cachedAd.adDisplay.clickEventStream.sendEvent(true)
        }
    }
}
