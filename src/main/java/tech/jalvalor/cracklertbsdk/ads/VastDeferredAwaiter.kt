/*
 * Suspends until the given deferred VAST parse finishes, then returns its possibly null result.
 */
package tech.jalvalor.cracklertbsdk.ads

import kotlinx.coroutines.Deferred
import tech.jalvalor.cracklertbsdk.vast.VastAd

internal class VastDeferredAwaiter(private val vastDeferred: Deferred<VastAd?>) {
    suspend fun await(): VastAd? = vastDeferred.await()
}
