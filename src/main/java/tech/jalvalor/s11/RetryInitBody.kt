/*
 * Initializes the Vungle SDK, optionally after a wait, and on failure calls retryInit with
 * retryCount + 1, which forms a retry chain. Attempt 0 runs at once. Later attempts first wait
 * SdkCore.getRetryDelay(retryCount). A success is reported only from retryCount 2 (the third
 * attempt). A failure is reported from retryCount 1 onward.
 */
package tech.jalvalor.s11

import android.content.Context
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.SdkCore

internal suspend inline fun VungleSsp.retryInitAfterDelay(
    retryCount : Int,
    context : Context,
    appKey    : String,
    noinline onInitialized : () -> Unit,
) {
    if (retryCount > 0) {
        val delaySeconds = SdkCore.getRetryDelay(retryCount)
        // delay suspends the coroutine without blocking the thread, and it reads its argument as
        // milliseconds.
        delay(delaySeconds)
    }
    try {
        VungleAds.init(context, appKey, object : InitializationListener {
            override fun onSuccess() {
                onInitialized()
                if (retryCount >= 2)
                    VungleVersionLogger.appendVersionAndReport(VungleAds.Companion, StringBuilder("ssp=s11&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, "init:message=SUCCESS&retryCount=$retryCount")
            }
            override fun onError(vungleError : VungleError) {
                // The next attempt is requested before the failure is reported. This function
                // checks no attempt limit itself.
                retryInit(context, appKey, onInitialized, retryCount + 1)
                if (retryCount >= 1) {
                    VungleVersionLogger.appendVersionAndReport(VungleAds.Companion, StringBuilder("ssp=s11&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, "init:code=${vungleError.code}&message=${vungleError.message}&retryCount=$retryCount")
                }
            }
        })
    } catch (t : Throwable) {
        // An exception thrown by init itself is only reported. This path starts no retry and does
        // not call onInitialized.
        VungleVersionLogger.appendVersionAndReport(VungleAds.Companion, StringBuilder("ssp=s11&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, t.stackTraceToString())
    }
}
