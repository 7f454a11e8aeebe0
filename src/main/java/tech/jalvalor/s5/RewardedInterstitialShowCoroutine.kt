/*
 * Shows a Mintegral bid rewarded video: it registers ad-event and reward listeners, then starts
 * playback; on a wrong object type or any throw, it reports the problem, clears the shared started
 * flag and reports a failed show.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.out.MBBidRewardVideoHandler
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

fun rewardedInterstitialShowCoroutine(
    adObj: Any?,
    listener: CrackleAdListener,
    adapter: MintegralBidSsp,
    onShown: () -> Unit,
    rewardListener: CrackleUserRewardListener
) {
    try {
        // Any other type, null included, goes to the failure branch.
        if (adObj is MBBidRewardVideoHandler) {
            // Listeners are registered before showFromBid so that events raised during playback
            // reach them.
            adObj.registerRewardListener(
                MintegralBidSsp.RewardedInterstitialAdListener(
                    listener = listener,
                    adObj = adObj,
                    onShown = onShown,
                ),
                RewardedInterstitialUserRewardListener(rewardListener)
            )
            adObj.showFromBid()
        } else {
            AdController.reportSspException("adRewardedInterstitial=$adObj", "ssp=s5&core=1.1.6&av=1.1.6.0")
            // Both failure paths clear started before the listener hears of the failure.
            Constants.instance.started.set(false)
            listener.onAdFailedToShow(adapter.internalError())
        }
    } catch (t: Throwable) {
        AdController.reportSspException(t.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
        Constants.instance.started.set(false)
        listener.onAdFailedToShow(adapter.internalError())
    }
}
