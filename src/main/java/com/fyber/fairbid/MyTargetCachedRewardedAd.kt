package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import com.my.target.ads.RewardedAd

/**
 * [CachedAd] implementation for rewarded ads for [MyTargetAdapter].
 */
internal class MyTargetCachedRewardedAd(
    slotId: Int,
    val context: Context,
    val adDisplay: AdDisplay
) : BaseCachedAd2() {
    companion object {
        private fun createRewardedAd(slotId: Int, ad: MyTargetCachedRewardedAd) = RewardedAd(slotId, ad.context)
    }

    /**
     * Built on first access of its value, so no RewardedAd exists until the adapter loads it.
     */
    val rewardedAd = lazy { createRewardedAd(slotId, this) }

    /**
     * Always reports available.
     */
    override val isAvailable: Boolean
        get() = true

    /**
     * Returns the AdDisplay so the caller can observe display events.
     */
    override fun show() = adDisplay.also {
        Logger.debug("MyTargetCachedRewardedAd - show() called")

        rewardedAd.value.show()
    }
}
