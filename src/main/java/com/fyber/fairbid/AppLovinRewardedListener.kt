/*
 * Receives AppLovin load, click, display, video and reward callbacks for one rewarded ad and
 * passes them on to the adapter's fetch future and display streams. A load result completes
 * fetchFuture with either the adapter itself or a FetchFailure whose error code has been mapped.
 * During display, two flags record whether the video was fully watched and whether the reward was
 * verified. When the ad is hidden, the reward outcome is set from both flags before the close
 * listener is set.
 */
package com.fyber.fairbid

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class AppLovinRewardedListener (
    private val cachedAd: AppLovinRewardedAdapter
) : AppLovinAdClickListener,
    AppLovinAdDisplayListener,
    AppLovinAdVideoPlaybackListener,
    AppLovinAdRewardListener,
    AppLovinAdLoadListener {
    /**
     * Set from videoPlaybackEnded and combined with rewardGranted when the ad is hidden.
     */
    private var videoFullyWatched: Boolean = false
    private var rewardGranted: Boolean = false

    override fun adClicked(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    // Fullscreen Ad Display Listener implementation
    override fun adDisplayed(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
        // The reward is true only if both flags are true. For example, a video that was fully
        // watched but never verified gives false.
        val reward = videoFullyWatched && rewardGranted
        cachedAd.adDisplay.rewardListener.set(reward)
        // In case the user never call the given reward event
        if (!cachedAd.adDisplay.rewardListener.isDone()) {
            cachedAd.adDisplay.rewardListener.set(false)
        }
        // Close is signalled only after the reward result has been set.
        cachedAd.adDisplay.closeListener.set(true)
    }

    // Fullscreen Ad Load Listener implementation
    override fun adReceived(ad: AppLovinAd) {
        cachedAd.fetchFuture.set(DisplayableFetchResult(cachedAd))
    }

    override fun failedToReceiveAd(errorCode: Int) {
        cachedAd.fetchFuture.set(
            DisplayableFetchResult(
                FetchFailure(
                    RequestFailureMapper.map(errorCode),
                    "No ads available from Applovin"
                )
            )
        )
    }

    // Reward listener implementation
    override fun userOverQuota(appLovinAd: AppLovinAd, responseExtras: Map<String, String>) {}

    override fun userRewardVerified(appLovinAd: AppLovinAd, responseExtras: Map<String, String>) {
        rewardGranted = true
    }

    override fun validationRequestFailed(appLovinAd: AppLovinAd, errorCode: Int) {}

    /**
     * A rejection sets the reward listener to false straight away, before the ad is hidden.
     */
    override fun userRewardRejected(appLovinAd: AppLovinAd, responseExtras: Map<String, String>) {
        cachedAd.adDisplay.rewardListener.set(false)
    }

    // Video playback listener implementation
    override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {}

    override fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentViewed: Double, fullyWatched: Boolean) {
        // Keeps the value from the latest callback, so a later partial playback overwrites an
        // earlier full one.
        videoFullyWatched = fullyWatched
    }
}
