/*
 * Callback that starts a rewarded load for the wrapped ad. It uses the current time in
 * milliseconds, as a string, for the request id.
 */
package tech.jalvalor.core_sdk.ads

internal class LoadAndCacheAdReference(private val receiver: CrackleRewardedInterstitialAd) : () -> Unit {
    override fun invoke() {
        RewardedAdLoader.loadRewardedAd(
            receiver.appContext, receiver.adUnitInfo, System.currentTimeMillis().toString(),
            receiver.adListener, receiver.rewardListener, receiver.bidPrice
        )
    }
}
