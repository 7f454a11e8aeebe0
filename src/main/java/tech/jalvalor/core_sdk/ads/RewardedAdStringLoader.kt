/*
 * Callback that takes a rewarded-ad request ID and, depending on two request trackers, either
 * starts a bidding load for the wrapped CrackleRewardedAd or may report no fill.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.checkAndMarkAdRequested

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdReturnedTracker

class RewardedAdStringLoader(private val receiver: CrackleRewardedAd) : (String) -> Unit {
    override fun invoke(requestId: String) {
        // When checkAndMarkAdRequested returns false, a bidding load starts, and
        // RewardedAdLoadAction3 handles its completion with the same request ID.
        if (!checkAndMarkAdRequested(requestId)) {
            RewardedAdLoader2.loadAd(
                context = receiver.context,
                adUnitInfo = receiver.adUnitInfo,
                adRequestId = requestId,
                listener = receiver.adListener,
                rewardListener = receiver.rewardListener,
                bidPrice = receiver.bidPrice,
                isBidding = true,
                onAdLoadCompleted = RewardedAdLoadAction3(receiver, requestId)
            )
        } else {
            // Otherwise the listener gets noFill only when markAdReturned returns false for this
            // ID.
            if (!AdReturnedTracker.markAdReturned(requestId)) {
                receiver.adListener?.onAdFailedToLoad(AdErrors.noFill)
            }
        }
    }
}
