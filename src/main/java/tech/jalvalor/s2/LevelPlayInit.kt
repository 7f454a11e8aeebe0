/*
 * Prepares LevelPlay and passes initialization to the adapter's retryInit, which receives
 * onComplete. Failures are reported to SdkCore instead of being thrown.
 */
package tech.jalvalor.s2

import android.content.Context
import com.unity3d.mediation.LevelPlay
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.SettingsSnapshot

internal fun levelPlayInit(
    appKey: String,
    sessionData: SettingsSnapshot,
    adapter: LevelPlaySsp,
    context: Context,
    onComplete: () -> Unit
) {
    try {
        // With an empty appKey nothing runs, so consent is not set and onComplete is not passed
        // on. Consent is applied only when the snapshot holds a value, and before retryInit
        // starts.
        if (appKey.isNotEmpty()) {
            sessionData.consent?.let { value -> LevelPlay.setConsent(value) }
            LevelPlay.addImpressionDataListener(ImpressionDataCacheListener())
            adapter.retryInit(context, appKey, onComplete)
        }
    } catch (throwable: Throwable) {
        SdkCore.reportSspException(
            throwable.stackTraceToString(),
            "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0"
        )
    }
}
