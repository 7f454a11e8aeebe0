/*
 * Reruns a unified ad load for a given ad unit with the stored loader and callbacks, stamping each
 * call with the current time in milliseconds as a string.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdUnitInfo

internal class AdLoaderRetryHandler(
    private val loader: CrackleAdLoader,
    private val onSuccess: ((Unit) -> Unit)?,
    private val onFailure: ((CrackleAdView) -> Unit)?
) : (AdUnitInfo) -> Unit {
    override fun invoke(adUnit: AdUnitInfo) {
        CrackleAdLoader.loadUnifiedAd(loader, onSuccess, onFailure, adUnit, System.currentTimeMillis().toString())
    }
}
