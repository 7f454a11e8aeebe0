/*
 * Adapts CrackleAdLoader.loadNativeAd to an (AdUnitInfo) -> Unit, so that each ad unit it receives
 * starts a native load with the shared loader and callback, using the current epoch milliseconds
 * as a string for the id.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdUnitInfo

class AdLoadCallbackLambda(
    private val loader: CrackleAdLoader,
    private val callback: (CrackleNativeAd) -> Unit
) : (AdUnitInfo) -> Unit {

    override fun invoke(
        currentAdUnit: AdUnitInfo,
    ) {
        CrackleAdLoader.loadNativeAd(
            loader,
            callback,
            currentAdUnit,
            System.currentTimeMillis().toString(),
        )
    }
}
