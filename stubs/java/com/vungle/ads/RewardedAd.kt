// Stand-in for the Liftoff/Vungle Ads SDK (com.vungle:vungle-ads), which no registry here serves:
// only the members the s11 adapter calls. No ad is fetched: a load completes with an empty
// placeholder ad once VungleAds is initialized, and play() runs the display callbacks.
package com.vungle.ads

import android.content.Context

class RewardedAd @JvmOverloads constructor(
    context: Context,
    placementId: String,
    adConfig: AdConfig = AdConfig()
) : BaseFullscreenAd(context, placementId, adConfig) {
    // The reward is granted when the placeholder finishes playing.
    override fun onPlayed() {
        (adListener as? RewardedAdListener)?.onAdRewarded(this)
    }
}
