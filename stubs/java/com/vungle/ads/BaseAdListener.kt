// Stand-in for the Liftoff/Vungle Ads SDK (com.vungle:vungle-ads), which no registry here serves:
// only the members the s11 adapter calls. No ad is fetched: a load completes with an empty
// placeholder ad once VungleAds is initialized, and play() runs the display callbacks.
package com.vungle.ads

interface BaseAdListener {
    fun onAdLoaded(baseAd: BaseAd)
    fun onAdStart(baseAd: BaseAd)
    fun onAdImpression(baseAd: BaseAd)
    fun onAdEnd(baseAd: BaseAd)
    fun onAdClicked(baseAd: BaseAd)
    fun onAdLeftApplication(baseAd: BaseAd)
    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)
    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
}
