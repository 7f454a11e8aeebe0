/*
 * Loads an interstitial through loadAdDefaults with the receiver's context, unit info, listener
 * and bid price. The current time in milliseconds, as a decimal string, is the third argument.
 */
package tech.jalvalor.core_sdk.ads

internal class InterstitialReloadReference(
    private val receiver: CrackleInterstitialAd
) : () -> Unit {
    override fun invoke() {
        // The remaining parameters keep their default values
        CrackleInterstitialAd.Companion.loadAdDefaults(
            receiver.context,
            receiver.adUnitInfo,
            System.currentTimeMillis().toString(),
            receiver.listener,
            receiver.bidPrice
        )
    }
}
