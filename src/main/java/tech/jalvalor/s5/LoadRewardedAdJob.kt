package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBRewardVideoHandler
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Starts a Mintegral reward-video load from two "~"-joined ids. It registers RewardedLoadListener
 * together with a RewardedUserRewardListener that wraps nothing. Failure clears the shared started
 * flag, not the loading flag, and reports an internal error. Every path waits 50 ms and then
 * applies the stored app id.
 */
internal suspend fun loadRewardedAdJob(
    adUnitId: String,
    context: Context,
    d: Any?,
    listener: CrackleAdListener,
    adapter: MintegralSsp,
    price: Double,
    timeout: Int,
    tag: String,
    onLoaded: (Double) -> Unit
) {
    try {
        val ids = adUnitId.split("~")
        if (ids.size != 2) {
            SdkCore.reportSspException(
                "adUnitIdRewarded=$adUnitId&d=$d",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val handler = MBRewardVideoHandler(context, ids[0], ids[1])
            // The reward listener is built with no wrapped listener, so any reward it gets is
            // dropped here.
            handler.registerRewardListener(
                RewardedLoadListener(
                    handler,
                    listener,
                    price,
                    context,
                    adapter,
                    timeout,
                    tag,
                    onLoaded
                ),
                RewardedUserRewardListener()
            )
            // Mutes the video before load when the reported flag is set, as the interstitial job
            // does.
            if (Constants.instance.reported.get()) handler.playVideoMute(1)
            handler.load()
            delay(50L)
            context.applyAppKey(Constants.instance.appId)
            return
        }
    } catch (t: Throwable) {
        SdkCore.reportSspException(t.stackTraceToString(), "ssp=s12&core=1.1.6&av=1.1.6.0")
    }
    // This is the same started flag that RewardedLoadListener clears on its own load failure.
    Constants.instance.started.set(false)
    listener.onAdFailedToLoad(adapter.createInternalError())
    delay(50L)
    context.applyAppKey(Constants.instance.appId)
}
