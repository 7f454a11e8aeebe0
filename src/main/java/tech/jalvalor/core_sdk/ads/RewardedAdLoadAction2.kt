/*
 * Zero-argument callback that loads a rewarded ad for the wrapped CrackleRewardedAd. It reads the
 * ad's context, config, listeners and bid price at call time and uses the current epoch
 * milliseconds as the request ID.
 */
package tech.jalvalor.core_sdk.ads

class RewardedAdLoadAction2(private val receiver: CrackleRewardedAd) : () -> Unit {
    override fun invoke() {
        RewardedAdLoader2.loadAd(
            context = receiver.context,
            adUnitInfo = receiver.adUnitInfo,
            adRequestId = System.currentTimeMillis().toString(),
            listener = receiver.adListener,
            rewardListener = receiver.rewardListener,
            bidPrice = receiver.bidPrice,
        )
    }
}
