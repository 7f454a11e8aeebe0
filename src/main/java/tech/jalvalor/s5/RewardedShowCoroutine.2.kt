package tech.jalvalor.s5

import com.mbridge.msdk.out.MBBidRewardVideoHandler
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Shows adObj only if it is an MBBidRewardVideoHandler, with rewards routed to rewardListener.
 * Null, another type, or a throw while registering or showing clears started and reports an
 * internal error.
 */
fun rewardedShowCoroutine(
    adObj: Any?,
    listener: CrackleAdListener,
    adapter: ZZS5,
    onShown: () -> Unit,
    rewardListener: CrackleUserRewardListener
) {
    try {
        if (adObj is MBBidRewardVideoHandler) {
            adObj.registerRewardListener(
                RewardedAdListener2(
                    listener = listener,
                    adObj = adObj,
                    onShown = onShown,
                ),
                RewardedUserRewardListener(rewardListener)
            )
            adObj.showFromBid()
        } else {
            AdController.reportSspException("adRewarded=$adObj", "ssp=s5&core=1.1.6&av=1.1.6.0")
            Constants.instance.started.set(false)
            listener.onAdFailedToShow(adapter.internalError())
        }
    } catch (t: Throwable) {
        AdController.reportSspException(t.stackTraceToString(), "ssp=s5&core=1.1.6&av=1.1.6.0")
        Constants.instance.started.set(false)
        listener.onAdFailedToShow(adapter.internalError())
    }
}
