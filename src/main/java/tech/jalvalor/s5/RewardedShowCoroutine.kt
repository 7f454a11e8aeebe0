/*
 * Shows loaded rewarded videos in two variants. One takes an MBRewardVideoHandler and reports
 * under s12; the other takes an MBBidRewardVideoHandler shown from a bid and reports under s5.
 * Each registers a show listener that forwards to the CrackleAdListener, plus a
 * RewardedUserRewardListener wrapping the caller's reward listener, before showing. A wrong object
 * type, including null, or any throwable is reported, clears the shared started flag and sends
 * onAdFailedToShow.
 */
package tech.jalvalor.s5

import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBRewardVideoHandler
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal fun showRewardedAdCoroutine(
    ad: Any?, listener: CrackleAdListener,
    adapter: MintegralSsp, onShown: () -> Unit,
    userRewardListener: CrackleUserRewardListener
) {
    try {
        if (ad is MBRewardVideoHandler) {
            ad.registerRewardListener(
                RewardedAdListener2(
                    listener,
                    ad,
                    onShown
                ),
                RewardedUserRewardListener(
                    userRewardListener
                )
            )
            with(ad) {
                show()
            }
            // Success returns here, so the shared failure tail below runs only on a type mismatch
            // or a caught exception.
            return
        } else {
            AdController.reportSspException(
                "adRewarded=$ad",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        }
    } catch (e: Throwable) {
        AdController.reportSspException(
            e.stackTraceToString(),
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }
    with(Constants.instance) {
        started.set(false)
    }
    with(listener) {
        onAdFailedToShow(adapter.createInternalError())
    }
}

/**
 * The bid variant handles failure inline in both branches and takes its error from
 * adapter.internalError().
 */
fun rewardedShowCoroutine(
    adObj: Any?,
    listener: CrackleAdListener,
    adapter: MintegralBidSsp,
    onShown: () -> Unit,
    rewardListener: CrackleUserRewardListener
) {
    try {
        if (adObj is MBBidRewardVideoHandler) {
            // Uses the nested MintegralBidSsp.RewardedAdListener2, not the top-level class of the
            // same name.
            adObj.registerRewardListener(
                MintegralBidSsp.RewardedAdListener2(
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
