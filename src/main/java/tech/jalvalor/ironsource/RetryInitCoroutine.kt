/*
 * Performs one LevelPlay initialization attempt, optionally after a back-off. It hands the result
 * to RetryInitListener, which carries the attempt number forward.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.LevelPlaySsp
import android.content.Context
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitRequest
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.SdkCore

internal suspend fun retryInitCoroutine(
    retryCount: Int,
    appKey: String,
    context: Context,
    adapter: LevelPlaySsp,
    onReady: () -> Unit
) {
    // Attempt 0 starts at once. Later attempts wait the delay SdkCore gives for that count.
    if (retryCount > 0) {
        delay(SdkCore.getRetryDelay(retryCount))
    }

    runCatching {
        val adFormats = listOf(LevelPlay.AdFormat.NATIVE_AD)
        val initRequest =
            LevelPlayInitRequest.Builder(appKey).withLegacyAdFormats(adFormats).build()
        LevelPlay.init(context, initRequest, RetryInitListener(adapter, context, appKey, onReady, retryCount))
    }.onFailure {
        // Only exceptions thrown while building or starting the request land here. They are
        // reported, and no further attempt is scheduled from this path.
        SdkCore.reportSspException(it.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
    }
}
