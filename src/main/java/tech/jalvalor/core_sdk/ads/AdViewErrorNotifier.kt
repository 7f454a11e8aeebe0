/*
 * Wraps an ad-view waterfall retry as a callback that takes AdMetadata. It stores every request
 * argument plus a fixed error and error code. When invoked, it forwards all of them, together with
 * the metadata it receives, to CrackleAdLoader2.requestWaterfall.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class AdViewErrorNotifier(
    val context: Context, val adSizes: List<AdFormat2>, val adInfo: AdUnitInfo,
    val adUnitId: String, val adListener: CrackleAdViewAdListener?, val price: Double,
    val isTest: Boolean, val onComplete: () -> Unit, val width: Int, val height: Int,
    val adError: AdsError, val errorCode: Int
) : (AdMetadata) -> Unit {
    override fun invoke(meta: AdMetadata) {
        // The received metadata goes in the slot just before the true flag, and every other
        // argument is passed unchanged from the constructor.
        CrackleAdLoader2.requestWaterfall(
            context, adSizes, adInfo, adUnitId, adListener, price,
            isTest, onComplete, width, height, meta, true, adError, errorCode
        )
    }
}
