/*
 * Binds every interstitial load parameter except the metadata into a function object that takes
 * AdMetadata. Code that produces metadata later can hand it in and continue the load through SSP
 * selection.
 */
package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Runs the interstitial waterfall with the bound parameters and the given metadata.
 */
internal class CrackleInterstitialAdResultHandler(
    private val context: Context,
    private val config: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdListener?,
    private val price: Double,
    private val showOnLoad: Boolean,
    private val onFailure: () -> Unit,
    private val retries: Int,
    private val timeoutMs: Int,
    private val error: AdsError,
    private val errorCode: Int
) : (AdMetadata) -> Unit {
    override fun invoke(metadata: AdMetadata) {
        // Passes the stored values in constructor order, plus the given metadata and a fixed true.
        // Each call starts its own selection, so calling twice repeats the work.
        CrackleInterstitialAd.selectSsps(
            context, config, adUnitId, listener, price, showOnLoad,
            onFailure, retries, timeoutMs, metadata, true, error, errorCode
        )
    }
}
