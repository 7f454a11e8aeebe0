package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.data.CrackleReward

/**
 * Hands the markup player's (FullScreenAdLauncher) events to a rewarded ad's listener. A markup ad has no
 * video to complete: closing it earns the reward.
 */
internal class RewardedAdListenerAdapter(
    private val ad: CrackleRtbRewardedAd,
) : FullScreenAdListener {
    init {
        // One reward a show.
        ad.isRewarded.set(false)
    }

    override fun onAdImpression() {
        ad.adListener?.onAdImpression()
    }

    override fun onAdClicked() {
        ad.adListener?.onAdClicked()
    }

    override fun onAdDismissed() {
        ad.loaded.set(false)
        if (!ad.isRewarded.getAndSet(true)) {
            ad.adListener?.onUserRewarded(CrackleReward())
        }
        ad.adListener?.onAdDismissed()
    }

    override fun onAdFailedToDisplay(error: String) {
        ad.adListener?.onAdFailedToDisplay(error)
    }
}
