// Stand-in for the Liftoff/Vungle Ads SDK (com.vungle:vungle-ads), which no registry here serves:
// only the members the s11 adapter calls. No ad is fetched: a load completes with an empty
// placeholder ad once VungleAds is initialized, and play() runs the display callbacks.
package com.vungle.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

abstract class BaseAd(val context: Context, val placementId: String, val adConfig: AdConfig) {
    open var adListener: BaseAdListener? = null
    private var loaded = false

    fun canPlayAd(): Boolean = loaded

    open fun load(adMarkup: String? = null) {
        Handler(Looper.getMainLooper()).post {
            when {
                !VungleAds.isInitialized() -> adListener?.onAdFailedToLoad(
                    this, VungleError(VungleError.SDK_NOT_INITIALIZED, "SDK not initialized")
                )
                placementId.isBlank() -> adListener?.onAdFailedToLoad(
                    this, VungleError(VungleError.INVALID_PLACEMENT_ID, "Placement id is empty")
                )
                else -> {
                    loaded = true
                    adListener?.onAdLoaded(this)
                }
            }
        }
    }

    protected fun consume(): Boolean {
        val wasLoaded = loaded
        loaded = false
        return wasLoaded
    }
}
