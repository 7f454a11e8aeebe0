// Stand-in for the Liftoff/Vungle Ads SDK (com.vungle:vungle-ads), which no registry here serves:
// only the members the s11 adapter calls. No ad is fetched: a load completes with an empty
// placeholder ad once VungleAds is initialized, and play() runs the display callbacks.
package com.vungle.ads

import android.content.Context

abstract class BaseFullscreenAd(context: Context, placementId: String, adConfig: AdConfig) :
    BaseAd(context, placementId, adConfig) {

    open fun play(context: Context? = null) {
        val listener = adListener
        if (!consume()) {
            listener?.onAdFailedToPlay(this, VungleError(VungleError.AD_NOT_LOADED, "Ad not loaded"))
            return
        }
        listener?.onAdStart(this)
        listener?.onAdImpression(this)
        onPlayed()
        listener?.onAdEnd(this)
    }

    protected open fun onPlayed() {}
}
