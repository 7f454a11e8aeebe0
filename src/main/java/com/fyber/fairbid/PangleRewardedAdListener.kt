/*
 * Relays Pangle rewarded-ad interaction callbacks to the Pangle rewarded adapter: shows, clicks
 * and dismissals call its impression, click and close handlers, and an earned reward sets its
 * display's reward future to true.
 */
package com.fyber.fairbid

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.fyber.fairbid.internal.Logger

class PangleRewardedAdListener(
    val pangleRewardedAdapter: PangleRewardedAdapter
) : PAGRewardedAdInteractionListener {

    override fun onAdShowed() {
        pangleRewardedAdapter.onImpression()
    }

    override fun onAdClicked() {
        pangleRewardedAdapter.onClick()
    }

    override fun onUserEarnedReward(rewardItem: PAGRewardItem) {
        Logger.debug("PangleRewardedAdShowListener - onUserEarnedReward triggered with rewardItem containing " +
                "rewardAmount = ${rewardItem.rewardAmount} for ${rewardItem.rewardName}")
        pangleRewardedAdapter.adDisplay.rewardListener.set(true)
    }

    /**
     * A reward failure leaves the reward future untouched; nothing here sets it to false.
     */
    override fun onUserEarnedRewardFail(errorCode: Int, errorMsg: String?) {
        // no-op
    }

    override fun onAdDismissed() {
        pangleRewardedAdapter.onClose()
    }
}
