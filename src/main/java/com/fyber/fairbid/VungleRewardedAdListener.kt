package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError

/**
 * Forwards Vungle rewarded callbacks to the cached ad's AdDisplay futures and streams, and fetch
 * failures to fetchResult.
 */
internal class VungleRewardedAdListener(private val cachedAd: VungleRewardedCachedAd,
                               private val fetchResult: SettableFuture<DisplayableFetchResult?>)
    : RewardedAdListener {
    /**
     * Called when the reward is earned.
     *
     * @param baseAd That earned the reward.
     */
    override fun onAdRewarded(baseAd: BaseAd) {
        Logger.debug("VungleRewardedVideoAdListener - onAdRewarded() called")
        Logger.debug("VungleCachedRewardedVideoAd - onCompletion() triggered")
        cachedAd.adDisplay.rewardListener.set(true)
    }

    /**
     * Called when the ad is closed.
     *
     * @param baseAd That is finishing and closing.
     */
    override fun onAdEnd(baseAd: BaseAd) {
        Logger.debug("VungleRewardedVideoAdListener - onAdEnd() called")
        Logger.debug("VungleCachedRewardedVideoAd - onClose() triggered")
        // A reward already granted by onAdRewarded must not be overwritten. The reward future is
        // settled before the close listener fires, so close observers see a final reward value.
        if (!cachedAd.adDisplay.rewardListener.isDone) {
            cachedAd.adDisplay.rewardListener.set(false)
        }
        cachedAd.adDisplay.closeListener.set(true)
    }

    /**
     * Called when an ad has failed to fetch.
     *
     * @param baseAd That failed.
     */
    override fun onAdFailedToLoad(baseAd: BaseAd, vungleError: VungleError) {
        Logger.debug("VungleRewardedVideoAdListener - onAdFailedToLoad() called with error: " +
                vungleError.message)
        Logger.debug("VungleCachedRewardedVideoAd - onFetchError() triggered - id: " +
                cachedAd.instanceId + " - message: " +
                vungleError.localizedMessage + ".")
        // Only failures complete fetchResult here. onAdLoaded does nothing, so a successful load
        // is not reported through this listener.
        fetchResult.set(DisplayableFetchResult(
                FetchFailure(AdActivityRegistry.mapError(vungleError), vungleError.message)))
    }

    /**
     * Called when an ad is requested to be played but fails.
     *
     * @param baseAd that failed to play.
     */
    override fun onAdFailedToPlay(baseAd: BaseAd, vungleError: VungleError) {
        Logger.debug("VungleRewardedVideoAdListener - onAdFailedToPlay() called with error: " +
                vungleError.message)
        Logger.debug("VungleCachedRewardedVideoAd - onShowError() triggered - id: " +
                cachedAd.instanceId + " - message: " +
                vungleError.localizedMessage + ".")
        // Every play failure is reported as INTERNAL_ERROR. The mapped Vungle error is carried
        // along as detail.
        val error = DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR,
                vungleError.errorMessage, AdActivityRegistry.mapError(vungleError))
        val displayResult = DisplayResult(error)
        cachedAd.adDisplay.displayEventStream.sendEvent(displayResult)
    }

    /**
     * Called when the user clicks on the Ad.
     *
     * @param baseAd that has been clicked.
     */
    override fun onAdClicked(baseAd: BaseAd) {
        Logger.debug("VungleRewardedVideoAdListener - onAdClicked() called")
        Logger.debug("VungleCachedRewardedVideoAd - onClick() triggered")
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    /**
     * Called when the user leaves the application through the ad.
     *
     * @param baseAd that is causing the app to leave.
     */
    override fun onAdLeftApplication(baseAd: BaseAd) {
        // no-op in context of our SDK
    }

    /**
     * Called when the ad starts playing.
     *
     * @param baseAd that has started.
     */
    override fun onAdStart(baseAd: BaseAd) {
        Logger.debug("VungleRewardedVideoAdListener - onAdStart() called")
        Logger.debug("VungleCachedRewardedVideoAd - onStart() triggered")
        // Start of playback counts as a successful display. The billable impression is reported
        // separately in onAdImpression.
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    /**
     * Called when an impression has been attributed to an ad.
     *
     * @param baseAd that has made its impression.
     */
    override fun onAdImpression(baseAd: BaseAd) {
        Logger.debug("VungleRewardedVideoAdListener - onAdImpression() called")
        Logger.debug("VungleCachedRewardedVideoAd - onImpression() triggered")
        cachedAd.adDisplay.billableImpressionListener.set(true)
    }

    /**
     * Left empty: load success is not signalled from this listener.
     */
    override fun onAdLoaded(baseAd: BaseAd?) {
        //no-op
    }
}
