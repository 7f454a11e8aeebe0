/*
 * Sends one tracker URL to UrlPinger with 5 on the IO dispatcher and skips null or empty URLs. Any
 * thrown error is swallowed, so a failed ping never reaches the caller.
 */
package tech.jalvalor.cracklertbsdk.vast

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import tech.jalvalor.cracklertbsdk.trackers.UrlPinger
import kotlinx.coroutines.withContext

internal class FireTrackerUrlJob(private val url: String?) {

    suspend fun fire() {
        try {
            if (url.isNullOrEmpty().not()) {
                var responseCode = 0

                withContext(Dispatchers.IO) {
                    UrlPinger(url!!, Ref.IntRef().apply { element = responseCode }, 5).ping()
                }
            }
        } catch (t: Throwable) {
        }
    }
}
