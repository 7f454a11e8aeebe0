/*
 * Callback that receives a bid's AdMetadata and loads an ad view from one fixed SSP through
 * CrackleAdLoader2.loadSspAd. It combines that metadata with the sixteen values captured at
 * construction.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

class SspAdViewLoader(
    private val ssp: SSP,
    private val context: Context,
    private val adConfig: AdUnitInfo,
    private val adList: List<AdFormat2>,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val autoRefresh: Boolean,
    private val onRetry: (() -> Unit),
    private val onRetryCount: Int,
    private val minRetry: Int,
    private val maxRetries: Int,
    private val isBidding: Boolean,
    private val adTag: String,
    private val sequenceNumber: Int,
    private val selectedBidResponse: BidInfo?
) : (AdMetadata) -> Unit {
    /**
     * The metadata goes in three ways: its bid and price as separate arguments, then the whole
     * object. Arguments are positional, and loadSspAd takes adConfig before adList, unlike
     * loadSspSequence. onRetryCount, minRetry, maxRetries and sequenceNumber are all Int, so a
     * wrong order still compiles and shifts the values.
     */
    override fun invoke(metadata: AdMetadata) {
        // fromSequence is always true here. bidPrice comes from metadata.price, separate from the
        // captured price.
        CrackleAdLoader2.loadSspAd(
            ssp,
            context,
            adConfig,
            adList,
            adUnitId,
            listener,
            price,
            autoRefresh,
            onRetry,
            onRetryCount,
            minRetry,
            maxRetries,
            isBidding,
            adTag,
            sequenceNumber,
            selectedBidResponse,
            metadata.bid,
            metadata.price,
            metadata,
            true
        )
    }
}
