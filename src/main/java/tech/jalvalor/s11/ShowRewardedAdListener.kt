/*
 * Relays callbacks from a shown Vungle rewarded ad to the Crackle listeners. The reward comes from
 * Vungle's onAdRewarded event rather than from the ad ending. So onAdDismissed and onUserRewarded
 * arrive as separate, independent calls.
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

internal class ShowRewardedAdListener(
    private val listener : CrackleAdListener,
    private val adapter: VungleSsp,
    private val onImpression : () -> Unit, private val userRewardListener: CrackleUserRewardListener
) : RewardedAdListener {
    override fun onAdLoaded(ad : BaseAd) {}
    /**
     * Each rewarded event produces one onUserRewarded call. It carries a default CrackleReward,
     * with no amount or type taken from the Vungle ad.
     */
    override fun onAdRewarded(ad : BaseAd) {
        userRewardListener.onUserRewarded(CrackleReward())
    }
    override fun onAdLeftApplication(ad : BaseAd) {}
    override fun onAdClicked(ad : BaseAd) {
        listener.onAdClicked()
    }
    override fun onAdImpression(ad : BaseAd) {
        onImpression()
    }
    override fun onAdStart(ad : BaseAd) {
        listener.onAdDisplayed()
    }
    override fun onAdEnd(ad : BaseAd) {
        listener.onAdDismissed()
    }
    override fun onAdFailedToPlay(ad : BaseAd, adError : VungleError) {
        // The listener sees the adapter-converted error. The raw message is reported tagged as a
        // rewarded play failure.
        listener.onAdFailedToShow(adapter.toAdsError(adError))
        VungleVersionLogger.appendVersionAndReport(VungleAds.Companion, StringBuilder("ssp=s11&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, "onAdFailedToPlayRewarded=" + adError.message)
    }
    /**
     * Load failures are ignored, because this listener only tracks playback.
     */
    override fun onAdFailedToLoad(ad : BaseAd, adError : VungleError) {}
}
