/*
 * Zero-argument callback that loads a rewarded ad through RewardedAdLoader for the wrapped
 * rewarded interstitial. It reads the ad's fields at call time and uses the current epoch
 * milliseconds as the request ID.
 */
package tech.jalvalor.core_sdk.ads

class RewardedInterstitialLoadAction2(
    private val receiver: CrackleRewardedInterstitialAd
) : () -> Unit {
    override fun invoke() {
        RewardedAdLoader.loadRewardedAd(
            context = receiver.appContext,
            adUnitInfo = receiver.adUnitInfo,
            adRequestId = System.currentTimeMillis().toString(),
            listener = receiver.adListener,
            rewardListener = receiver.rewardListener,
            price = receiver.bidPrice
        )
    }
}
