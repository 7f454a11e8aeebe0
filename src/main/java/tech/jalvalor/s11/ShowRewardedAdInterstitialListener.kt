/*
 * Handles playback of a Vungle interstitial served through the rewarded flow. It forwards start,
 * click, end and impression events like a plain interstitial listener. Interstitial callbacks
 * carry no reward event, so the reward is granted when the ad ends instead.
 */
package tech.jalvalor.s11

import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class ShowRewardedAdInterstitialListener(
    private val listener : CrackleAdListener,
    private val userRewardListener: CrackleUserRewardListener,
    private val adapter: VungleSsp,
    private val onImpression : () -> Unit
) : InterstitialAdListener {
    override fun onAdLoaded(ad : BaseAd) {}
    override fun onAdLeftApplication(ad : BaseAd) {}
    override fun onAdClicked(ad : BaseAd) {
        listener.onAdClicked()
    }
    override fun onAdEnd(ad : BaseAd) {
        // Dismissal is reported first. Then every end event grants a default CrackleReward, so a
        // user who closes the ad at any point is rewarded.
        listener.onAdDismissed()
        userRewardListener.onUserRewarded(CrackleReward())
    }
    override fun onAdImpression(ad : BaseAd) {
        onImpression()
    }
    override fun onAdStart(ad : BaseAd) {
        listener.onAdDisplayed()
    }
    override fun onAdFailedToPlay(ad : BaseAd, adError : VungleError) {
        // A play failure grants no reward. The listener gets the converted error, and the message
        // is reported tagged as an interstitial shown in the rewarded flow.
        listener.onAdFailedToShow(adapter.toAdsError(adError))
        VungleVersionLogger.appendVersionAndReport(VungleAds.Companion, StringBuilder("ssp=s11&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, "onAdFailedToPlayInterstitialInRewarded=" + adError.message)
    }
    override fun onAdFailedToLoad(ad : BaseAd, adError : VungleError) {}
}
