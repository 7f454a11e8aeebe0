/*
 * Handles a rewarded display failure by telling the listener with the adapter's internal error,
 * then reporting the SDK message.
 */
package tech.jalvalor.s10

import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal fun rewardedAdFailedToDisplay(listener: CrackleAdListener, adapter: CrackleRtbSsp, errMsg: String) {
    listener.onAdFailedToShow(adapter.internalError())
    AdController.reportSspException(
        "onAdFailedToDisplayRewarded=$errMsg",
        "ssp=s10&sv=2.2.11&av=1.1.6.1"
    )
}
