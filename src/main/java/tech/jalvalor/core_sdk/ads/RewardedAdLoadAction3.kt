package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.FullScreenAdManager

internal class RewardedAdLoadAction3(
    private val ad: CrackleRewardedAd,
    private val adUnitId: String
) : () -> Unit {
    /**
     * bidPrice, adUnitInfo and adListener are read from ad when invoked, not when constructed, so
     * later changes to ad are picked up.
     */
    override fun invoke() {
        FullScreenAdManager.loadFullScreenAd(
            ad.bidPrice,
            adUnitId,
            RewardedAdLoadedAction(ad),
            RewardedAdFailedAction(ad),
            RewardedAdRetryAction(ad),
            ad.adUnitInfo,
            ad.adListener
        )
    }
}
