package tech.jalvalor.cracklertbsdk.vast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pings one tracker URL on the IO dispatcher. Null or empty URLs are skipped, and failures are
 * swallowed.
 */
internal class FireTrackerUrlJob(private val url: String?) {

    suspend fun fire() {
        try {
            if (url.isNullOrEmpty().not()) {
                var responseCode = 0

                withContext(Dispatchers.IO) {
                    UrlPinger(url!!, responseCode)
                }
            }
        } catch (t: Throwable) {
        }
    }
}
