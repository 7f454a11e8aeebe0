/*
 * Shows the winning rewarded ad once the best SSP and its cached bid are known. It builds an ad
 * job from the bid's network id, ad unit and tracking info plus the rewarded ad's listeners and
 * bid price. It then wraps the reward listener and has the SSP show the ad with a show action and
 * a revenue callback.
 */
package tech.jalvalor.core_sdk.ads

import android.app.Activity
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.CachedAd2
import tech.jalvalor.core_sdk.ssp.SSP

class RewardedShowCallback(
    private val activity: Activity,
    private val rewardedAd: CrackleRewardedAd
) : (SSP, CachedAd2) -> Unit {

    override fun invoke(
        bestSSP: SSP,
        winningBid: CachedAd2
    ) {
        val winningAd = winningBid.ad
        // Only the bid's own values and the rewarded ad's listeners and price vary here. The other
        // arguments are fixed literals, fresh timestamps, a default AdMetadata and NoOpUnitAction.
        val adJob = RewardedAdLoader2.createAdJob(
            winningBid.networkId,
            activity,
            winningBid.adUnitInfo,
            System.currentTimeMillis().toString(),
            rewardedAd.adListener,
            rewardedAd.rewardListener,
            rewardedAd.bidPrice,
            true,
            NoOpUnitAction,
            0,
            0,
            0,
            AdMetadata(),
            false,
            winningBid.networkId,
            0,
            System.currentTimeMillis(),
            winningBid.trackingInfo,
            false
        )
        val downstreamRewardListener = rewardedAd.rewardListener
        val uaListener = RewardListenerWrapper2(downstreamRewardListener)
        bestSSP.showRewardedAd(
            activity,
            winningAd,
            adJob,
            uaListener,
            RewardedAdShowAction(rewardedAd, winningBid),
            AdRevenueCallback(winningBid),
            rewardedAd.adUnitInfo.at
        )
        // The current ad is cleared as soon as showRewardedAd returns.
        rewardedAd.currentAd = null
    }
}
