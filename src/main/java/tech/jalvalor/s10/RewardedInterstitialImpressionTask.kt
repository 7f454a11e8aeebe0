/*
 * Wraps an impression callback and invokes it each time run is called.
 */
package tech.jalvalor.s10

internal class RewardedInterstitialImpressionTask(
    val onImpression: () -> Unit
) {
    fun run() {
        onImpression()
    }
}
