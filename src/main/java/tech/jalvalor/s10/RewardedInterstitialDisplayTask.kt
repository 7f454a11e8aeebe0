/*
 * Tells the held listener the ad was displayed each time run is called.
 */
package tech.jalvalor.s10

import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class RewardedInterstitialDisplayTask(
    val listener: CrackleAdListener
) {
    fun run() {
        listener.onAdDisplayed()
    }
}
