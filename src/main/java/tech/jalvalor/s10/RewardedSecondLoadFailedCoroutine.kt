/*
 * Applies the same failure rule as RewardedAdListener2 to a failure handled outside that class. It
 * decrements the shared counter, so the last failure reports.
 */
package tech.jalvalor.s10

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError

internal fun rewardedSecondLoadFailedCoroutine(
    pendingCount: AtomicInteger,
    notified: AtomicBoolean,
    listener: CrackleAdListener,
    adError: AdError,
) {
    // Report failure only once the last pending load fails and none has succeeded
    if (pendingCount.decrementAndGet() == 0 && !notified.get()) {
        // The error reported is the one from the load that brought the count to zero.
        listener.onAdFailedToLoad(
            AdsError(
                adError.code,
                adError.message
            )
        )
    }
}
