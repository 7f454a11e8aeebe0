/*
 * Holds a loader, success and error callbacks, unit config and ad unit id, and passes them
 * unchanged into the static CrackleAdLoader.loadUnifiedAd call each time it is invoked.
 */
package tech.jalvalor.core_sdk.ads

internal class AdLoaderRetryLambda(
    private val loader: tech.jalvalor.core_sdk.ads.CrackleAdLoader,
    private val onSuccess: (Any) -> Unit,
    private val onError: (Any) -> Unit,
    private val config: tech.jalvalor.core_sdk.core.AdUnitInfo,
    private val adUnitId: String
) : () -> Unit {
    override fun invoke() {
        tech.jalvalor.core_sdk.ads.CrackleAdLoader.loadUnifiedAd(
            loader,
            onSuccess,
            onError,
            config,
            adUnitId
        )
    }
}
