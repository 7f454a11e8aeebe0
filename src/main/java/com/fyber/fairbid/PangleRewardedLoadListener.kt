/*
 * Forwards Pangle rewarded load errors to the adapter as mapped request failures, while the
 * successful load callback does nothing here.
 */
package com.fyber.fairbid

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener

class PangleRewardedLoadListener(val adapter: PangleRewardedAdapter) :
    PAGRewardedAdLoadListener {
    override fun onAdLoaded(ad: PAGRewardedAd?) {}

    override fun onError(code: Int, message: String) {
        adapter.onLoadError(PangleErrorMapper.toRequestFailure(code))
    }
}
