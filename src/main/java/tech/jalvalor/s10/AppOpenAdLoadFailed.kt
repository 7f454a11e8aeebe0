/*
 * Turns an RTB SDK load error into the core AdsError, keeping its code and message, and passes it
 * to onAdFailedToLoad.
 */
package tech.jalvalor.s10

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError

internal fun appOpenAdLoadFailed(
    listener: CrackleAdListener,
    error: AdError
) {
    listener.onAdFailedToLoad(
        AdsError(
            error.code,
            error.message
        )
    )

}
