/*
 * Initialises the ad SDK with the given app key. Any attempt after the first waits for
 * AdController.getRetryDelay first, and RetryInitListener drives the further attempts.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBridgeSDKFactory
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.AdController

suspend fun runRetryInit(attempt: Int, appKey: String, context: Context, doNotTrack: Boolean?, adapter: MintegralBidSsp) {
    if (attempt > 0) delay(AdController.getRetryDelay(attempt))
    try {
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        sdk.init(
            sdk.getMBConfigurationMap(appKey, "YOUR_MINTEGRAL_APP_KEY"),
            context,
            RetryInitListener(attempt, appKey, adapter, context, doNotTrack)
        )
        // The SDK receives the inverse of doNotTrack, and a null value leaves its status
        // untouched.
        doNotTrack?.let { sdk.setDoNotTrackStatus(context, !it) }
    } catch (t: Throwable) {
        AdController.reportSspException(
                t.stackTraceToString(),
                "ssp=s5&core=1.1.6&av=1.1.6.0"
        )
    }
}
