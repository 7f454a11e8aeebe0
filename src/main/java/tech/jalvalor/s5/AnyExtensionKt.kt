package tech.jalvalor.s5

import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * Maps callbacks from the proxied listener onto the Crackle listener by method name. Names not
 * listed are ignored. The second argument carries the error message or the reward info.
 */
private fun CrackleAdListener.handleEvent(
    rewardListener: CrackleUserRewardListener,
    proxy: Any?,
    method: Method,
    args: Array<Any?>?
): Any? {
    when (method.name) {
        "hashCode" -> if (args.isNullOrEmpty()) return System.identityHashCode(proxy)
        "equals" -> if (args?.size == 1) return proxy === args[0]
        "onShowFail" -> onAdFailedToShow(
            AdsError(
                0,
                (args?.getOrNull(1) as? String).orEmpty()
            )
        )

        "onVideoLoadFail" -> onAdFailedToLoad(
            AdsError(
                0,
                (args?.getOrNull(1) as? String).orEmpty()
            )
        )

        "onVideoAdClicked" -> onAdClicked()
        "onVideoLoadSuccess" -> onAdLoaded(0.0)
        "onAdClose" -> {
            // Dismissal is reported first, so on close the reward callback always follows
            // onAdDismissed.
            onAdDismissed()
            rewardListener.onUserRewarded(
                when (val info = args?.getOrNull(1) as? RewardInfo) {
                    // A missing argument, a non-RewardInfo argument or an incomplete view all
                    // yield a default CrackleReward.
                    null -> CrackleReward()
                    else -> if (info.isCompleteView)
                        // If converting the amount throws, the reward amount is 0.
                        CrackleReward(
                            runCatching { info.rewardAmount.toInt() }.getOrDefault(0),
                            info.rewardName
                        )
                    else
                        CrackleReward()
                }
            )
        }

        "onAdShow" -> onAdDisplayed()
    }
    // Apart from hashCode and equals, every proxied method returns null, so none of them may
    // declare a primitive return type.
    return null
}
fun Any.registerRewardListener(crackleAdListener: CrackleAdListener, crackleUserRewardListener: CrackleUserRewardListener) {
    // Resolve the reward video listener interface, falling back to a lookup by name.
    val handler = try {
        RewardVideoListener::class.java
    } catch (e: Throwable) {
        // The lookup by name runs only when loading the compiled-in class throws.
        try {
            Class.forName("com.mbridge.msdk.video.bt.module.b.g")
        } catch (e: Throwable) {
            null
        }
    }
    // Without the interface no listener can be set, so this is reported as a load failure with
    // code -1.
    if (handler != null) {
        val proxy = Proxy.newProxyInstance(handler.classLoader, arrayOf(handler)) { proxy, method, args ->
            crackleAdListener.handleEvent(crackleUserRewardListener, proxy, method, args)
        }
        // Throws if the receiver has no public setRewardVideoListener taking this interface.
        javaClass.getMethod("setRewardVideoListener", handler).invoke(this, proxy)
    } else {
        crackleAdListener.onAdFailedToLoad(
            AdsError(
                -1,
                "Internal Error"
            )
        )
    }
}
