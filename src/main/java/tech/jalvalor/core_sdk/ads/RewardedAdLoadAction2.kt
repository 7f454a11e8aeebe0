package tech.jalvalor.core_sdk.ads

class RewardedAdLoadAction2(private val receiver: CrackleRewardedAd) : () -> Unit {
    override fun invoke() {
        CrackleRewardedAd.loadAd(
            context = receiver.context,
            adConfig = receiver.adUnitInfo,
            adUnitId = System.currentTimeMillis().toString(),
            adListener = receiver.adListener,
            rewardListener = receiver.rewardListener,
            price = receiver.bidPrice,
        )
    }
}
