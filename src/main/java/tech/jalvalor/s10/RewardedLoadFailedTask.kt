/*
 * Applies the same counting as the interstitial failure to the rewarded request: the error is
 * reported only when this failure ends the last outstanding request and nothing has loaded.
 */
package tech.jalvalor.s10

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError

internal fun RewardedLoadFailedTask(
    pendingCount: AtomicInteger,
    loaded: AtomicBoolean,
    listener: CrackleAdListener,
    error: AdError
) {
    // A success never lowers the counter, so after one success and one failure it stays at 1, and
    // the flag would block the report in any case.
    if (pendingCount.decrementAndGet() == 0 && !loaded.get()) {
        listener.onAdFailedToLoad(AdsError(error.code, error.message))
    }
}
