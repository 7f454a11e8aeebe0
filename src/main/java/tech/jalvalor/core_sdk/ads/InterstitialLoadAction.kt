/*
 * Zero-argument callback that starts interstitial SSP selection through
 * CrackleInterstitialAd.selectSsps with the captured context, config, unit ID, listener, price,
 * completion callback and sequence index.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class InterstitialLoadAction(
    private val context: Context,
    private val adConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val price: Double,
    private val onFinish: () -> Unit,
    private val sequenceIndex: Int
) : () -> Unit {
    override fun invoke() {
        // The other arguments are fixed: false, two zeros, a default AdMetadata(), false and
        // AdErrors.internalError, so each run starts from the same state apart from sequenceIndex.
        CrackleInterstitialAd.selectSsps(
            this.context,
            this.adConfig,
            this.adUnitId,
            this.listener,
            this.price,
            false,
            this.onFinish,
            0,
            0,
            AdMetadata(),
            false,
            AdErrors.internalError,
            sequenceIndex
        )
    }
}
