package tech.jalvalor.core_sdk.ads

import android.content.Context
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Metadata callback that loads one SSP. It passes all captured state through and takes bid, price
 * and response from the received metadata.
 */
class SspAdViewLoader(
    private val ssp: SSP,
    private val context: Context,
    private val adConfig: AdUnitInfo,
    private val adList: MutableList<SSP>,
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
    private val selectedBidResponse: BidInfo
) : (AdMetadata) -> Unit {
    override fun invoke(p1: AdMetadata) {
        // fromSequence is always true here. bidPrice comes from p1.price, separate from the
        // captured price.
        CrackleAdLoader2.loadSspAd(
            ssp = ssp,
            context = context,
            adConfig = adConfig,
            adList = adList,
            adUnitId = adUnitId,
            listener = listener,
            price = price,
            autoRefresh = autoRefresh,
            onRetry = onRetry,
            onRetryCount = onRetryCount,
            minRetry = minRetry,
            maxRetries = maxRetries,
            isBidding = isBidding,
            adTag = adTag,
            sequenceNumber = sequenceNumber,
            selectedBidResponse = selectedBidResponse,
            bid = p1.bid,
            bidPrice = p1.price,
            adResponse = p1,
            fromSequence = true
        )
    }
}
