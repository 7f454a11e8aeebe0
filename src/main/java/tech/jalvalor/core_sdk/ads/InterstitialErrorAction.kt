/*
 * Restarts interstitial SSP selection for one ad unit with no arguments, passing fixed defaults
 * for the values it does not store.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class InterstitialErrorAction(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val bidPrice: Double,
    private val rewarded: Boolean,
    private val retryAction: () -> Unit,
    private val attempt: Int
) : () -> Unit {
    /**
     * Zero width and height, a new AdMetadata, false and AdErrors.internalError are passed every
     * time, with the stored attempt as the last value.
     */
    override fun invoke() {
        CrackleInterstitialAd.selectSsps(
            context, adUnit, adUnitId, listener, bidPrice, rewarded, retryAction, 0, 0, AdMetadata(), false, AdErrors.internalError, attempt
        )
    }
}
