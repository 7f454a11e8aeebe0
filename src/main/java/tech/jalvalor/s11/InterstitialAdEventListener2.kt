package tech.jalvalor.s11

import android.content.Context
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Bridges Vungle interstitial callbacks. Only load failures reach the Crackle listener; every
 * other callback is a no-op.
 */
class InterstitialAdEventListener2(
    private val listener: CrackleAdListener,
    private val adapter: ZZS11,
    private val value: Double,
    private val context: Context,
    private val ad: InterstitialAd,
    private val count: Int,
    private val tag: String,
    private val function: (Any?) -> Unit,
) : InterstitialAdListener {

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        // The Vungle error goes through adapter.toAdsError before the listener sees it.
        listener.onAdFailedToLoad(adapter.toAdsError(adError))
    }

    /**
     * A successful load is not forwarded from here.
     */
    override fun onAdLoaded(ad: BaseAd) {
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
