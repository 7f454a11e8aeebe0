// Stand-in for the Liftoff/Vungle Ads SDK (com.vungle:vungle-ads), which no registry here serves:
// only the members the s11 adapter calls. No ad is fetched: a load completes with an empty
// placeholder ad once VungleAds is initialized, and play() runs the display callbacks.
package com.vungle.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout

class VungleBannerView(context: Context, val placementId: String, val adSize: VungleAdSize) :
    RelativeLayout(context) {
    var adListener: BannerAdListener? = null
    private val ad = object : BaseAd(context, placementId, AdConfig()) {}
    private var finished = false

    fun load(adMarkup: String? = null) {
        ad.adListener = object : BannerAdListener {
            override fun onAdLoaded(baseAd: BaseAd) {
                if (finished) return
                adListener?.onAdLoaded(baseAd)
                adListener?.onAdImpression(baseAd)
            }
            override fun onAdStart(baseAd: BaseAd) {}
            override fun onAdImpression(baseAd: BaseAd) {}
            override fun onAdEnd(baseAd: BaseAd) {}
            override fun onAdClicked(baseAd: BaseAd) {}
            override fun onAdLeftApplication(baseAd: BaseAd) {}
            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                adListener?.onAdFailedToLoad(baseAd, adError)
            }
            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {}
        }
        ad.load(adMarkup)
    }

    fun finishAd() {
        finished = true
        removeAllViews()
        Handler(Looper.getMainLooper()).post { adListener?.onAdEnd(ad) }
    }
}
