package tech.jalvalor.core_sdk.ads

class RewardedInterstitialLoadAction2(
    private val receiver: CrackleRewardedInterstitialAd
) : () -> Unit {
    override fun invoke() {
        CrackleRewardedInterstitialAd.loadRewardedAd(
            context = receiver.appContext,
            adConfig = receiver.adUnitInfo,
            adUnitId = System.currentTimeMillis().toString(),
            adListener = receiver.adListener,
            rewardListener = receiver.rewardListener,
            price = receiver.bidPrice
        )
    }
}
