/*
 * Error callback for ad view loading that ignores the error it receives and restarts
 * CrackleAdLoader2.loadSspSequence with the seventeen values captured at construction. Every
 * argument is fixed when the handler is built, so each call replays the same sequence state. A
 * later retry count or sequence number needs a newly constructed handler.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

class AdViewLoadErrorHandler(
    private val context: Context,
    private val adList: List<AdFormat2>,
    private val adConfig: AdUnitInfo,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val autoRefresh: Boolean,
    private val onRetry: (() -> Unit),
    private val retryCount: Int,
    private val maxRetries: Int,
    private val retryDelay: Int,
    private val floorPrice: Double,
    private val adResponse: AdMetadata,
    private val isBidding: Boolean,
    private val adTag: String,
    private val sequenceNumber: Int,
    private val selectedBidResponse: BidInfo?
) : (AdsError) -> Unit {
    override fun invoke(error: AdsError) {
        // Arguments are positional, so their order must match loadSspSequence exactly; retryCount,
        // maxRetries, retryDelay and sequenceNumber are all Int, and swapping two of them would
        // still compile.
        CrackleAdLoader2.loadSspSequence(
            context,
            adList,
            adConfig,
            adUnitId,
            listener,
            price,
            autoRefresh,
            onRetry,
            retryCount,
            maxRetries,
            retryDelay,
            floorPrice,
            adResponse,
            isBidding,
            adTag,
            sequenceNumber,
            selectedBidResponse
        )
    }
}
