/*
 * Callback that asks the mediation view helper to fill ads for the stored request. It fixes test
 * mode off and uses zero width and height, empty AdMetadata, a false flag and internalError as the
 * default error.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

internal class MediationAdViewFailureLoader(
    val context: Context, val adSizes: List<AdFormat2>, val adInfo: AdUnitInfo,
    val adUnitId: String, val adListener: CrackleAdViewAdListener?, val price: Double,
    val onSuccess: () -> Unit, val onFailure: () -> Unit, val errorCode: Int
) : () -> Unit {
    override fun invoke() {
        // A new AtomicBoolean(false) is created on each invocation, so no loaded state carries
        // over between calls or to other callers.
        CrackleMediationAdView.viewHelper.fillAds(
            context, adSizes, adInfo, adUnitId, adListener, price,
            false, AtomicBoolean(false), onSuccess, onFailure, 0, 0,
            AdMetadata(), false, AdErrors.internalError, errorCode
        )
    }
}
