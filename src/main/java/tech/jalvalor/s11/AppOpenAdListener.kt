/*
 * Relays playback callbacks from a Vungle interstitial ad, shown as an app-open ad, to a
 * CrackleAdListener. Start maps to displayed, click maps to clicked and end maps to dismissed.
 * Impressions go to the onImpression callback rather than to the listener. The load and
 * leave-application callbacks do nothing.
 */
package tech.jalvalor.s11

import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class AppOpenAdListener(
    private val listener : CrackleAdListener,
    private val adapter  : VungleSsp,
    private val onImpression : () -> Unit
) : InterstitialAdListener {
    override fun onAdLoaded(ad : BaseAd) {}
    override fun onAdImpression(ad : BaseAd) {
        onImpression()
    }
    override fun onAdStart(ad : BaseAd) {
        listener.onAdDisplayed()
    }
    override fun onAdFailedToPlay(ad : BaseAd, adError : VungleError) {
        // The listener gets the error after the adapter converts it. The raw Vungle message is
        // then reported with an app-open play-failure tag.
        listener.onAdFailedToShow(adapter.toAdsError(adError))
        VungleVersionLogger.appendVersionAndReport(VungleAds.Companion, StringBuilder("ssp=s11&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, "onAdFailedToPlayAppOpen=" + adError.message)
    }
    override fun onAdFailedToLoad(ad : BaseAd, adError : VungleError) {}
    override fun onAdLeftApplication(ad : BaseAd) {}
    override fun onAdClicked(ad : BaseAd) {
        listener.onAdClicked()
    }
    override fun onAdEnd(ad : BaseAd) {
        listener.onAdDismissed()
    }
}
