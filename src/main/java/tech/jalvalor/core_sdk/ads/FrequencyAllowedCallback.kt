package tech.jalvalor.core_sdk.ads

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Starts a banner waterfall once the frequency cap allows it (the banner sibling of MediationAdViewLoader):
 * from the first SSP, with no in-app bid.
 */
internal class FrequencyAllowedCallback(
    val context: Context, val adFormats: List<AdFormat2>, val adUnitInfo: AdUnitInfo,
    val adRequestId: String, val listener: CrackleAdViewAdListener?, val price: Double,
    val notify: Boolean, val isFirstAdRequest: AtomicBoolean, val onAdLoadCompleted: () -> Unit,
    val refreshAd: () -> Unit, val retryCount: Int
) : () -> Unit {
    override fun invoke() {
        AdRequestLoader.selectAndLoadSsp(
            context, adFormats, adUnitInfo, adRequestId, listener, price,
            notify, isFirstAdRequest, onAdLoadCompleted, refreshAd, 0, 0,
            AdMetadata(), false, AdErrors.internalError, retryCount
        )
    }
}
