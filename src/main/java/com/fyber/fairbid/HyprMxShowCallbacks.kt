/*
 * Routes HyprMX display callbacks to the cached ad stored under the placement's name in AdsCache
 * and signals its AdDisplay. A start leaves the entry cached, while a close or display error
 * removes it before signalling.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.HyprMXShowListener
import com.hyprmx.android.sdk.placement.Placement

/**
 * Show listener for the HyprMX SDK that forwards display events to the cached ad of each placement.
 */
internal object HyprMxShowCallbacks : HyprMXShowListener {
    private val registry = AdsCache

    override fun onAdStarted(placement: Placement) {
        // Placements with no cached ad are ignored, and the entry stays cached so a later close or
        // error still finds it.
        registry.cachedAds[placement.name]?.let { ad ->
            if (registry.cachedAds[placement.name] != null) {
                ad.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
            }
        }
    }

    override fun onAdImpression(placement: Placement) {}

    override fun onAdClosed(placement: Placement, finished: Boolean) {
        registry.cachedAds[placement.name]?.let { ad ->
            if (registry.cachedAds.remove(placement.name) != null) {
                ad.adDisplay.closeListener.set(true)
            }
        }
    }

    override fun onAdDisplayError(placement: Placement, hyprMXError: HyprMXErrors) {
        registry.cachedAds[placement.name]?.let { ad ->
            if (registry.cachedAds.remove(placement.name) != null) {
                val displayResult = DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.INTERNAL_ERROR,
                        hyprMXError.toString(),
                        null
                    )
                )
                ad.adDisplay.displayEventStream.sendEvent(displayResult)
            }
        }
    }
}
