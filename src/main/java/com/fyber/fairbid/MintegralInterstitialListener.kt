/*
 * Translates Mintegral interstitial callbacks into the cached ad's state. A load success or load
 * failure completes the fetch future, either with the cached ad itself or with a mapped
 * FetchFailure. Show, click, show-failure and close callbacks then feed the cached ad's display
 * and click streams and its close flag. Campaign-load, end-card, video-complete and reward-close
 * callbacks are ignored.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class MintegralInterstitialListener constructor(
    private val cachedAd: MintegralCachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : NewInterstitialListener {

    /**
     * Closing only sets the close flag; the rewardInfo argument is not read.
     */
    override fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
        Logger.debug("MintegralCachedInterstitialAd - onClose() triggered")
        cachedAd.events.apply {
            closeListener.set(true)
        }
    }

    /**
     * Resources being ready is the point where the fetch counts as successful, and the result
     * hands back the cached ad itself.
     */
    override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds?) {
        Logger.debug("MintegralCachedInterstitialAd - onLoad() triggered")
        fetchResult.set(DisplayableFetchResult(cachedAd))
    }

    override fun onResourceLoadFail(mBridgeIds: MBridgeIds?, errorMessage: String?) {
        // A null message becomes an empty string for logging and error mapping, but FetchFailure
        // still receives the original, possibly null, message.
        val reason = errorMessage ?: ""
        Logger.debug("MintegralCachedInterstitialAd - onFetchError() triggered - $reason.")

        val fetchFailure =
            FetchFailure(
                MintegralErrorMapper.toRequestFailure(reason),
                errorMessage
            )
        fetchResult.set(DisplayableFetchResult(fetchFailure))
    }

    override fun onShowFail(mBridgeIds: MBridgeIds?, errorMessage: String?) {
        val reason = errorMessage ?: ""
        Logger.debug("MintegralCachedInterstitialAd - onShowError() triggered - $reason.")
        // Show failures always surface as INTERNAL_ERROR with RequestFailure.INTERNAL, whatever
        // the message says.
        cachedAd.events.displayEventStream.sendEvent(
            DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    reason,
                    RequestFailure.INTERNAL
                )
            )
        )
    }

    override fun onAdClicked(mBridgeIds: MBridgeIds?) {
        Logger.debug("MintegralCachedInterstitialAd - onClick() triggered")
        cachedAd.events.clickEventStream.sendEvent(true)
    }

    override fun onAdShow(mBridgeIds: MBridgeIds?) {
        Logger.debug("MintegralCachedInterstitialAd - onImpression() triggered")
        // The show callback is what marks the display as successful.
        cachedAd.events.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
        // no-op
    }

    override fun onVideoComplete(mBridgeIds: MBridgeIds?) {
        // no-op
    }

    override fun onLoadCampaignSuccess(mBridgeIds: MBridgeIds?) {
        // no-op
    }

    override fun onAdCloseWithNIReward(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
        // no-op
    }
}
