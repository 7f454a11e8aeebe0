/*
 * Wraps an ad-view waterfall retry as a callback that takes AdsError. The stored cacheAd fills the
 * metadata slot, and the error received at call time goes where the fixed error sits in the
 * AdMetadata variant.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class AdViewFailureHandler(
    val context: Context, val adSizes: List<AdFormat2>, val adInfo: AdUnitInfo,
    val adUnitId: String, val adListener: CrackleAdViewAdListener?, val price: Double,
    val isTest: Boolean, val onComplete: () -> Unit, val width: Int, val height: Int,
    val cacheAd: AdMetadata, val errorCode: Int
) : (AdsError) -> Unit {
    override fun invoke(error: AdsError) {
        // The argument order and the true flag match the metadata-driven variant. Only the value
        // fixed at construction and the value that arrives per call are swapped.
        CrackleAdLoader2.requestWaterfall(
            context, adSizes, adInfo, adUnitId, adListener, price, isTest, onComplete,
            width, height, cacheAd, true, error, errorCode
        )
    }
}
