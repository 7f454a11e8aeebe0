/*
 * Freezes a loader, callback, ad unit and id into a no-argument function that repeats loadNativeAd
 * with exactly those values on every call, unlike AdLoadCallbackLambda, which takes a fresh
 * timestamp.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdUnitInfo

class AdLoadRetry(
    private val loader: CrackleAdLoader,
    private val callback: (CrackleNativeAd) -> Unit,
    private val adUnit: AdUnitInfo,
    private val adUnitId: String
) : () -> Unit {

    override fun invoke() {
        CrackleAdLoader.loadNativeAd(
            loader,
            callback,
            adUnit,
            adUnitId,
        )
    }
}
