package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.checkAndMarkAdRequested

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdReturnedTracker

class RewardedAdStringLoader(private val receiver: CrackleRewardedAd) : (String) -> Unit {
    override fun invoke(requestId: String) {
        // When checkAndMarkAdRequested returns false, a bidding load starts under requestId.
        // Otherwise noFill is reported, but only if markAdReturned also returns false.
        if (!checkAndMarkAdRequested(requestId)) {
            CrackleRewardedAd.loadAd(
                context = receiver.context,
                adConfig = receiver.adUnitInfo,
                adUnitId = requestId,
                adListener = receiver.adListener,
                rewardListener = receiver.rewardListener,
                price = receiver.bidPrice,
                isBidding = true,
                onFinish = RewardedAdLoadAction3(receiver, requestId)
            )
        } else {
            if (!AdReturnedTracker.markAdReturned(requestId)) {
                receiver.adListener?.onAdFailedToLoad(AdErrors.noFill)
            }
        }
    }
}
