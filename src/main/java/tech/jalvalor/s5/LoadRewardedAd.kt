/*
 * Starts a bid-based rewarded video load. The ad unit id must split on "~" into exactly two parts
 * and the bid must be a String; otherwise the inputs are reported and the load fails at once. On
 * success the handler gets a RewardedAdListener, which handles later load errors, and the function
 * returns without calling onAdFailedToLoad. Both the success and failure paths wait 50 ms and then
 * call applyAppKey with Constants.appId.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal suspend fun loadRewardedAd(
        adUnitId: String,
        bid: Any?,
        context: Context,
        listener: CrackleAdListener,
        adapter: MintegralBidSsp,
        price: Double,
        attempt: Int,
        tag: String,
        callback: (Double) -> Unit
) {
    try {
        // For example "a~b" gives handler ids "a" and "b", while "a" or "a~b~c" falls through to
        // the failure path.
        val splitAdUnitId = adUnitId.split("~")
        if (splitAdUnitId.size == 2 && bid is String) {
            val handler = MBBidRewardVideoHandler(
                    context,
                    splitAdUnitId[0],
                    splitAdUnitId[1]
            )
            handler.registerRewardListener(
                    RewardedAdListener(
                            handler,
                            listener,
                            price,
                            context,
                            adapter,
                            attempt,
                            tag,
                            callback
                    ),
                    RewardedUserRewardListener()
            )
            if (Constants.reported.get()) handler.playVideoMute(1)
            handler.loadFromBid(bid)
            delay(50)
            context.applyAppKey(Constants.appId)
            return
        } else {
            AdController.reportSspException(
                    "adUnitRewarded=$adUnitId&d=$bid",
                    "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
        }
    } catch (t: Throwable) {
        AdController.reportSspException(
                t.stackTraceToString(),
                "ssp=s5&core=1.1.6&av=1.1.6.0"
        )
    }
    // Reached on malformed input or on any throwable caught above.
    Constants.started.set(false)
    listener.onAdFailedToLoad(adapter.internalError())
    delay(50)
    context.applyAppKey(Constants.appId)
}
