/*
 * Forwards a Vungle banner view's events to a CrackleAdViewAdListener. Clicks go straight through,
 * and load failures go through as the core's error type, made by the adapter. An impression
 * removes the banner's cache entry and then runs the impression callback. The view, size, price,
 * count, tag and format given at construction are kept with the listener. Load success, play, end
 * and leave-application callbacks take no action here.
 */
package tech.jalvalor.s11

import android.content.Context
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class BannerViewEventListener(
    private val listener: CrackleAdViewAdListener,
    private val adapter: VungleSsp,
    private val cacheKey: String,
    private val onImpression: () -> Unit,
    private val value: Double,
    private val size: VungleAdSize,
    private val context: Context,
    private val adFormat: AdFormat2,
    private val count: Int,
    private val tag: String,
    private val function1: (Double) -> Unit,
    private val view: VungleBannerView,
) : BannerAdListener {
    override fun onAdClicked(baseAd: BaseAd) {
        listener.onAdClicked()
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        listener.onAdFailedToLoad(adapter.toAdsError(adError))
    }

    override fun onAdImpression(baseAd: BaseAd) {
        // An impression means the cached banner is used up. Its cacheKey entry is removed first,
        // and then onImpression runs.
        AdController.removeCachedAd(cacheKey)
        onImpression()
    }

    override fun onAdLoaded(baseAd: BaseAd) {
    }

    override fun onAdEnd(baseAd: BaseAd) {
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
    }

    override fun onAdStart(baseAd: BaseAd) {
    }
}
