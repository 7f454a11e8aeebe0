/*
 * Callback that takes a request id and either starts a rewarded load for it or reports no fill.
 * The outcome depends on the requested-tracker and the returned-tracker.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.checkAndMarkAdRequested

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdReturnedTracker

internal class LoadAndReturnAdReference(private val receiver: CrackleRewardedInterstitialAd) : (String) -> Unit {
    override fun invoke(t: String) {
        loadRewarded(t)
    }
    private fun loadRewarded(t: String) {
        // When checkAndMarkAdRequested returns true, no new load starts. The listener gets noFill
        // only if markAdReturned returns false.
        if (checkAndMarkAdRequested(t)) {
            if (!AdReturnedTracker.markAdReturned(t)) {
                receiver.adListener?.onAdFailedToLoad(AdErrors.noFill)
            }
        } else {
            // Otherwise the load passes true and a RewardedInterstitialLoadAction bound to the
            // same id.
            RewardedAdLoader.loadRewardedAd(
                receiver.appContext, receiver.adUnitInfo, t,
                receiver.adListener, receiver.rewardListener, receiver.bidPrice, true,
                RewardedInterstitialLoadAction(receiver, t)
            )
        }
    }
}
