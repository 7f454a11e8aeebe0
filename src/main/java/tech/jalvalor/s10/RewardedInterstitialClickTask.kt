/*
 * Forwards an ad click to the held listener each time run is called.
 */
package tech.jalvalor.s10

import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class RewardedInterstitialClickTask(
    val listener: CrackleAdListener
) {
    fun run() {
        listener.onAdClicked()
    }
}
