package tech.jalvalor.cracklertbsdk.listeners

import androidx.annotation.Keep
import tech.jalvalor.cracklertbsdk.data.CrackleReward

/** Callbacks of a CrackleRtbRewardedAd: those of an interstitial, and the reward once earned. */
@Keep
interface CrackleRtbRewardedAdListener : CrackleRtbInterstitialAdListener {
    fun onUserRewarded(reward: CrackleReward)
}
