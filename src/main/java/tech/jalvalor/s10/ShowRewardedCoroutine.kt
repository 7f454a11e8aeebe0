/*
 * Shows a loaded ad that may be either an RTB rewarded ad or an RTB interstitial, attaching a
 * listener that forwards its events before calling show. If neither branch shows the ad, or
 * anything throws, the problem is reported to SdkCore and adListener receives the adapter's
 * internal error.
 */
package tech.jalvalor.s10

import android.app.Activity
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd

internal suspend fun showRewardedCoroutine(
    ad: Any?,
    activity: Activity,
    adListener: CrackleAdListener,
    adapter: CrackleRtbSsp,
    impressionCallback: () -> Unit,
    rewardListener: CrackleUserRewardListener,
) {
    try {
        // Stays null unless a show call returned, and only true skips the failure path.
        var result: Boolean? = null
        if (ad is CrackleRtbRewardedAd) {
            if (ad.isReady()) {
                ad.setListener(
                    CrackleRtbSsp.RewardedInterstitialListener(
                        adListener,
                        adapter,
                        impressionCallback,
                        rewardListener
                    )
                )
                ad.show(activity)
                result = true
            }
        }
        if (ad is CrackleRtbInterstitialAd) {
            if (ad.isReady()) {
                ad.setListener(
                    RewardedInterstitialListener2(
                        adListener,
                        rewardListener,
                        adapter,
                        impressionCallback
                    )
                )
                ad.show(activity)
                result = true
            }
        }
        // A null, not-ready or unrecognised ad falls through and is reported by its string form.
        if (result == true) return
        SdkCore.reportSspException("ad=$ad", "ssp=s10&sv=2.2.11&av=1.1.6.1")
    } catch (e: Throwable) {
        // A caught throwable is reported with its stack trace, then also ends in onAdFailedToShow.
        SdkCore.reportSspException(e.stackTraceToString(), "ssp=s10&sv=2.2.11&av=1.1.6.1")
    }
    adListener.onAdFailedToShow(adapter.internalError())
}
