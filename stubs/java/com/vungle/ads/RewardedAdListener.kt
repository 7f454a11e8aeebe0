// Stand-in for the Liftoff/Vungle Ads SDK (com.vungle:vungle-ads), which no registry here serves:
// only the members the s11 adapter calls. No ad is fetched: a load completes with an empty
// placeholder ad once VungleAds is initialized, and play() runs the display callbacks.
package com.vungle.ads

interface RewardedAdListener : BaseAdListener {
    fun onAdRewarded(baseAd: BaseAd)
}
