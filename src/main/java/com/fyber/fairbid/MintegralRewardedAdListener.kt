/*
 * Translates Mintegral reward-video callbacks into the fetch and display signals of one cached
 * rewarded ad. Load outcomes settle the shared fetch future, either with the ad itself or with a
 * mapped fetch failure. Show, click and show-failure callbacks push events onto the ad's display
 * and click streams. Closing resolves the reward future first and then the close future, while the
 * remaining callbacks are no-ops.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class MintegralRewardedAdListener(
    val rewardedAd: MintegralCachedRewardedAd,
    val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardVideoListener {

    override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds?) {
        Logger.debug("MintegralCachedRewardedAd - onLoad() triggered")
        // Only the video-load callback completes the fetch; onLoadSuccess below does not.
        fetchResult.set(DisplayableFetchResult(rewardedAd))
    }

    override fun onLoadSuccess(mBridgeIds: MBridgeIds?) {
        // no-op
    }

    override fun onVideoLoadFail(mBridgeIds: MBridgeIds?, errorMsg: String?) {
        // A null message becomes empty for logging and error mapping, while the raw, possibly null
        // message is kept as the failure's detail.
        val errorString = errorMsg ?: ""
        Logger.debug("MintegralCachedRewardedAd - onFetchError() triggered - $errorString.")
        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(ErrorMapper2.toRequestFailure(errorMsg ?: ""), errorMsg)
            )
        )
    }

    override fun onAdShow(mBridgeIds: MBridgeIds?) {
        Logger.debug("MintegralCachedRewardedAd - onImpression() triggered")
        rewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
        // A reward is granted only when Mintegral reports a complete view; null reward info counts
        // as incomplete.
        if (rewardInfo?.isCompleteView == true) {
            Logger.debug("MintegralCachedRewardedAd - onCompletion() triggered")
            rewardedAd.adDisplay.rewardListener.set(true)
        }
        Logger.debug("MintegralCachedRewardedAd - onClose() triggered")
        // Settles the reward future with false if nothing earlier set it, so it is resolved before
        // the close future.
        if (!rewardedAd.adDisplay.rewardListener.isDone) {
            rewardedAd.adDisplay.rewardListener.set(false)
        }
        rewardedAd.adDisplay.closeListener.set(true)
    }

    override fun onShowFail(mBridgeIds: MBridgeIds?, errorMsg: String?) {
        val errorString = errorMsg ?: ""
        Logger.debug("MintegralCachedRewardedAd - onShowError() triggered - $errorString.")
        // Every show failure is reported as an internal error, whatever the message says.
        rewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult(
            DisplayResult.Error(
                DisplayResult.ErrorType.INTERNAL_ERROR,
                errorString,
                RequestFailure.INTERNAL
            )
        ))
    }

    override fun onVideoAdClicked(mBridgeIds: MBridgeIds?) {
        Logger.debug("MintegralCachedRewardedAd - onClick() triggered")
        rewardedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onVideoComplete(mBridgeIds: MBridgeIds?) {
        // no-op
    }

    override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
        // no-op
    }
}
