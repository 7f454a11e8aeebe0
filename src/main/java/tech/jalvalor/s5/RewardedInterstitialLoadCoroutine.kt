/*
 * Starts loading a rewarded-interstitial video. adUnitId is split into the two ids
 * MBRewardVideoHandler takes. A RewardedInterstitialLoadListener and a user-reward listener are
 * then registered, and load begins. The try evaluates to a success flag; on success, applyAppKey
 * runs with the shared appId and the function returns. Otherwise, or if that call throws, started
 * is cleared, onAdFailedToLoad is sent, and applyAppKey is tried once more after 50 ms.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBRewardVideoHandler
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal suspend fun loadRewardedInterstitialAdCoroutine(
    adUnitId: String,
    context: Context,
    ad: Any?,
    listener: CrackleAdListener,
    adapter: MintegralSsp,
    price: Double,
    sortIndex: Int,
    sspName: String,
    onLoaded: (Any?) -> Unit,
) {
    val success = try {
        // The ad unit id carries two parts separated by "~".
        val split = adUnitId.split("~")
        // For example, "a~b" yields ids a and b, while "a" or "a~b~c" is reported and counts as
        // failure.
        if (split.size != 2) {
            AdController.reportSspException(
                "adUnitIdRewardedInterstitial=$adUnitId&d=$ad",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
            false
        } else {
            with(
                MBRewardVideoHandler(
                    context,
                    split[0],
                    split[1]
                )
            ) {
                // The listeners are registered before load so that load results reach
                // RewardedInterstitialLoadListener, which also receives this handler, the price
                // and onLoaded.
                registerRewardListener(
                    RewardedInterstitialLoadListener(
                        this,
                        listener,
                        price,
                        context,
                        adapter,
                        sortIndex,
                        sspName,
                        onLoaded
                    ),
                    RewardedInterstitialUserRewardListener()
                )
                if (Constants.instance.reported.get()) {
                    playVideoMute(1)
                }
                load()
                // Because this suspend call sits inside the try, a cancellation while waiting is
                // caught, reported and treated as failure.
                delay(50)
            }
            true
        }
    } catch (e: Throwable) {
        AdController.reportSspException(
            e.stackTraceToString(),
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
        false
    }
    if (success) {
        try {
            context.applyAppKey(Constants.instance.appId)
            return
        } catch (e: Throwable) {
            AdController.reportSspException(
                e.stackTraceToString(),
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        }
    }
    // This block is reached on a bad id, a caught throwable or a failing first applyAppKey.
    with(Constants.instance) {
        started.set(false)
    }
    with(listener) {
        onAdFailedToLoad(adapter.createInternalError())
    }
    // The second applyAppKey is outside any try, so an exception here propagates to the caller.
    delay(50)
    with(
        context.applyAppKey(Constants.instance.appId
        )
    ) { }
}
