/*
 * Restarts interstitial SSP selection after a load error, carrying the received error itself into
 * selectSsps.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class InterstitialErrorHandler(
    private val context: Context,
    private val adUnit: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val bidPrice: Double,
    private val rewarded: Boolean,
    private val retryAction: () -> Unit,
    private val width: Int,
    private val height: Int,
    private val requestConfig: AdMetadata,
    private val priority: Int
) : (AdsError) -> Unit {
    /**
     * Unlike InterstitialErrorAction, this passes the stored width, height and metadata, true
     * instead of false, and the actual error in place of AdErrors.internalError.
     */
    override fun invoke(error: AdsError) {
        CrackleInterstitialAd.selectSsps(context, adUnit, adUnitId, listener, bidPrice, rewarded, retryAction, width, height, requestConfig, true, error, priority)
    }
}
