/*
 * Connects a Vungle interstitial ad's load callbacks to a CrackleAdListener for the app-open
 * format. A load failure reaches the listener as the core's error type, made by the adapter. A
 * successful load first caches the ad with the core under AdFormat2.AO, along with the count, tag,
 * price and price callback, and then reports the price. Click, play, end and leave events do
 * nothing here.
 */
package tech.jalvalor.s11

import android.content.Context
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.cacheLoadedAd

class AppOpenAdEventListener(
    private val listener: CrackleAdListener,
    private val adapter: VungleSsp,
    private val value: Double,
    private val context: Context,
    private val ad: InterstitialAd,
    private val count: Int,
    private val tag: String,
    private val function: (Double) -> Unit,
) : InterstitialAdListener {

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        listener.onAdFailedToLoad(adapter.toAdsError(adError))
    }

    /**
     * The loaded ad is cached with the core, then the listener gets the price.
     */
    override fun onAdLoaded(ad: BaseAd) {
        // this.ad is the InterstitialAd given at construction, since the parameter named ad
        // shadows it. The cached object is therefore the one this listener was built for, not the
        // callback's argument.
        adapter.cacheLoadedAd(context, AdFormat2.AO, this.ad, count, tag, value, "", function)
        listener.onAdLoaded(value)
    }

    override fun onAdClicked(baseAd: BaseAd) {
    }

    override fun onAdEnd(baseAd: BaseAd) {
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
    }

    override fun onAdImpression(baseAd: BaseAd) {
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
    }

    override fun onAdStart(baseAd: BaseAd) {
    }
}
