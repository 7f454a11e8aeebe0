/*
 * Shows a cached RTB ad for a rewarded placement, accepting either a rewarded or an interstitial
 * ad. A ready ad of either type gets its matching listener adapter and is shown. Every other
 * outcome, whether null, not ready, of an unknown type or thrown, is reported and ends in
 * onAdFailedToShow.
 */
package tech.jalvalor.s10

import android.app.Activity
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd

/**
 * The ad is untyped, so a null or unexpected value falls through to the else branch.
 */
internal fun showRewardedAdContinuation(
    ad: Any?,
    activity: Activity,
    adListener: CrackleAdListener,
    adapter: CrackleRtbSsp,
    onImpression: () -> Unit,
    userRewardListener: CrackleUserRewardListener,
) {
    try {
        when {
            ad is CrackleRtbRewardedAd && ad.isReady() -> {
                ad.setListener(RewardedAdListenerAdapter(
                    adListener,
                    adapter,
                    onImpression,
                    userRewardListener
                ))
                // The listener is set before show so that callbacks raised while showing reach the
                // adapter.
                ad.show(activity)
                // Returning here skips the failure callback at the end of the function.
                return
            }

            ad is CrackleRtbInterstitialAd && ad.isReady() -> {
                ad.setListener(InterstitialAdListenerAdapter(
                    adListener,
                    userRewardListener,
                    adapter,
                    onImpression
                ))
                ad.show(activity)
                return
            }

            else -> {
                // A null ad is logged as ad=null.
                AdController.reportSspException(
                    "ad=$ad",
                    "ssp=s10&sv=2.2.11&av=1.1.6.1"
                )
            }
        }
    } catch (t: Throwable) {
        // Catching Throwable turns any exception or error from isReady, setListener or show into a
        // reported show failure.
        AdController.reportSspException(
            t.stackTraceToString(),
            "ssp=s10&sv=2.2.11&av=1.1.6.1"
        )
    }
    // Reached when the ad is not ready, of an unknown type, or showing it threw
    adListener.onAdFailedToShow(
        adapter.internalError()
    )
}
