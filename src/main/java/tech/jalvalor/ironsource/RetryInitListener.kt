/*
 * Handles the result of one init attempt. Success runs onReady, and failure asks the adapter to
 * retry with the count raised by one.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.LevelPlaySsp
import com.unity3d.mediation.LevelPlay
import android.content.Context
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import tech.jalvalor.core_sdk.core.SdkCore

class RetryInitListener(
    private val adapter: LevelPlaySsp,
    private val context: Context,
    private val appKey: String,
    private val onReady: () -> Unit,
    private val retryCount: Int
) :
    LevelPlayInitListener {

    override fun onInitSuccess(configuration: LevelPlayConfiguration) {
        onReady.invoke()
        // onReady has already run, and the success is reported only after a retry count of 2 or
        // more, for example the third attempt.
        if (retryCount >= 2) {
            SdkCore.reportSspException("init:message=SUCCESS&retryCount=$retryCount", "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
        }
    }

    override fun onInitFailed(error: LevelPlayInitError) {
        // The next attempt is requested before any report. Because of the check below, the first
        // failure (count 0) is retried silently, and only repeat failures are reported.
        adapter.retryInit(context, appKey, onReady, retryCount + 1)

        if (retryCount >= 1) {
            SdkCore.reportSspException("init:code=${error.errorCode}&message=${error.errorMessage}&retryCount=$retryCount", "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
        }
    }
}
