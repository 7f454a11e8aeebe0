/*
 * Receives HyprMX rewarded show callbacks through one shared instance. It forwards them to the
 * AdDisplay of the model cached under the placement name in HyprMxRewardedAdRegistry. Display
 * error and close remove that entry, while start and reward only read it. A second terminal
 * callback for the same placement therefore finds nothing and is ignored, unless a new model was
 * cached in between.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.HyprMXRewardedShowListener
import com.hyprmx.android.sdk.placement.Placement

/**
 * This listener manages the show callbacks forwarding them to the proper DisplayCallback
 */
internal class HyprMxRewardedListener : HyprMXRewardedShowListener {

    companion object {
        val instance = HyprMxRewardedListener()
        val delegate = HyprMxRewardedAdRegistry
    }

    override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) {
        val model = HyprMxRewardedListener.delegate.cachedAds[placement.name]
        // The event is sent only if this call's remove() actually took the entry. A callback that
        // arrives after another one removed the entry does nothing.
        if (model != null && HyprMxRewardedListener.delegate.cachedAds.remove(placement.name) != null) {
            val displayResult = DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    hyprMXError.toString(),
                    null
                )
            )
            model.adDisplay.displayEventStream.sendEvent(displayResult)
        }
    }

    override fun onAdRewarded(placement: Placement, rewardName: String, rewardAmount: Int) {
        val model = HyprMxRewardedListener.delegate.cachedAds[placement.name]
        if (model != null && HyprMxRewardedListener.delegate.cachedAds[placement.name] != null) {
            model.rewarded = true
        }
    }

    override fun onAdClosed(placement: Placement, completed: Boolean) {
        val model = HyprMxRewardedListener.delegate.cachedAds[placement.name]
        if (model != null && HyprMxRewardedListener.delegate.cachedAds.remove(placement.name) != null) {
            // This reports whatever onAdRewarded left in model.rewarded, then signals close.
            model.adDisplay.rewardListener.set(model.rewarded)
            model.adDisplay.closeListener.set(true)
        }
    }

    override fun onAdStarted(placement: Placement) {
        val model = HyprMxRewardedListener.delegate.cachedAds[placement.name]
        if (model != null && HyprMxRewardedListener.delegate.cachedAds[placement.name] != null) {
            model.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        }
    }

    override fun onAdImpression(placement: Placement) {
        // No-op
    }
}
