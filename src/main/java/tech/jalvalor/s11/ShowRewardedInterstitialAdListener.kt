/*
 * Relays callbacks from a Vungle rewarded ad used for the rewarded-interstitial format to the
 * Crackle listeners. Start, click, end and impression map the same way as in the rewarded-ad
 * listener. Only the failure report tag differs.
 */
package tech.jalvalor.s11

import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class ShowRewardedInterstitialAdListener(
    private val listener: CrackleAdListener,
    private val adapter: VungleSsp,
    private val onImpression: () -> Unit,
    private val userRewardListener: CrackleUserRewardListener
) : RewardedAdListener {
    override fun onAdLoaded(ad: BaseAd) {}
    override fun onAdLeftApplication(ad: BaseAd) {}
    override fun onAdClicked(ad: BaseAd) {
        listener.onAdClicked()
    }
    override fun onAdImpression(ad: BaseAd) {
        onImpression()
    }
    override fun onAdStart(ad: BaseAd) {
        listener.onAdDisplayed()
    }
    override fun onAdFailedToPlay(ad: BaseAd, adError: VungleError) {
        // The listener gets the adapter-converted error, and the raw message is reported tagged as
        // a rewarded-interstitial play failure.
        listener.onAdFailedToShow(adapter.toAdsError(adError))
        VungleVersionLogger.appendVersionAndReport(VungleAds.Companion, StringBuilder("ssp=s11&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, "onAdFailedToPlayRewardedInterstitial=" + adError.message)
    }
    override fun onAdFailedToLoad(ad: BaseAd, adError: VungleError) {}
    override fun onAdRewarded(ad: BaseAd) {
        // The reward depends only on Vungle's onAdRewarded event, with a default CrackleReward. A
        // failed play therefore grants nothing here.
        userRewardListener.onUserRewarded(CrackleReward())
    }
    override fun onAdEnd(ad: BaseAd) {
        // Dismissal is reported whether or not a reward was granted, so listeners may see
        // onAdDismissed without an earlier onUserRewarded.
        listener.onAdDismissed()
    }
}
