/*
 * Pings a tracking URL on the IO dispatcher with maxAttempts set to 2. A null or empty URL does
 * nothing, and any exception is swallowed.
 */
package tech.jalvalor.cracklertbsdk.vast

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tech.jalvalor.cracklertbsdk.trackers.UrlPinger

internal class TrackerLambda(
    private val url: String?,
) {
    suspend fun invoke() {
        runCatching {
            if (url.isNullOrEmpty()) return@runCatching
            withContext(Dispatchers.IO) {
                UrlPinger(
                    url,
                    Ref.IntRef(),
                    maxAttempts = 2,
                ).ping()
            }
        }
    }
}
