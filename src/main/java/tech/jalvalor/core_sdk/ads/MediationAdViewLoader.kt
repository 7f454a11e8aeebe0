/*
 * Callback that calls fillAds on the mediation view helper with the stored request, test flag and
 * caller-supplied AtomicBoolean. It uses zero width and height, empty AdMetadata, a false flag and
 * internalError as the default error.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

internal class MediationAdViewLoader(
    val context: Context, val adSizes: List<AdFormat2>, val adInfo: AdUnitInfo,
    val adUnitId: String, val adListener: CrackleAdViewAdListener?, val price: Double,
    val isTest: Boolean, val loaded: AtomicBoolean, val onSuccess: () -> Unit,
    val onFailure: () -> Unit, val errorCode: Int
) : () -> Unit {
    override fun invoke() {
        // The same loaded AtomicBoolean instance is passed on every invocation, so the caller and
        // fillAds read and update a single shared flag.
        CrackleMediationAdView.viewHelper.fillAds(
            context, adSizes, adInfo, adUnitId, adListener, price,
            isTest, loaded, onSuccess, onFailure, 0, 0,
            AdMetadata(), false, AdErrors.internalError, errorCode
        )
    }
}
