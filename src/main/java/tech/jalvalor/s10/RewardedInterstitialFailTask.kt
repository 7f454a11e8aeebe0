/*
 * Handles a failed show by passing the adapter's internal error to the listener and then reporting
 * the failure message.
 */
package tech.jalvalor.s10

import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class RewardedInterstitialFailTask(
    val listener: CrackleAdListener,
    val adapter: CrackleRtbSsp,
    val errMsg: String
) {
    fun run() {
        listener.onAdFailedToShow(adapter.internalError())
        // Runs after the listener callback, with errMsg added to the exception text.
        AdController.reportSspException(
            "onAdFailedToDisplayInterstitialInRewardedInt=$errMsg",
            "ssp=s10&sv=2.2.11&av=1.1.6.1"
        )
    }
}
