/*
 * Extends the interstitial listener so that a completed video also marks the reward as earned on
 * the adapter's display.
 */
package com.fyber.fairbid

import android.view.View
import com.fyber.fairbid.internal.Logger

class AmazonRewardedVideoListener(
    rewardedAdapter: AmazonRewardedAdapter
) : AmazonInterstitialListener(rewardedAdapter) {

    override fun onVideoCompleted(view: View?) {
        (adAdapter as AmazonRewardedAdapter).run {
            Logger.debug("AmazonRewardedAdapter - onCompletion() triggered")
            adDisplay.rewardListener.set(true)
        }
    }
}
