/*
 * Defers a call to the view's requestAd with the captured ad unit id and config.
 */
package tech.jalvalor.core_sdk.ads

internal class MediationLoadLambda(
    private val view: tech.jalvalor.core_sdk.ads.CrackleMediationAdView,
    private val config: tech.jalvalor.core_sdk.core.AdUnitInfo,
    private val adUnitId: String
) : () -> Unit {
    override fun invoke() {
        view.requestAd(adUnitId, config)
    }
}
