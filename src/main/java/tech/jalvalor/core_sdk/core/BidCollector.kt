/*
 * Collects loaded bids into a shared results list and, after each bid or error, calls
 * BidLoader.completeBidding with the shared pending counter, both callbacks and an error to
 * report.
 */
package tech.jalvalor.core_sdk.core

import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError

internal class BidCollector(
    private val results: ArrayList<AdMetadata>,
    private val pendingCount: Ref.IntRef,
    private val onSuccess: (List<AdMetadata>) -> Unit,
    private val onFailure: (AdsError) -> Unit
) : InAppListener {

    override fun onBidLoaded(crackleInAppBid: AdMetadata) {
        results.add(crackleInAppBid)
        BidLoader.completeBidding(pendingCount, onSuccess, results, onFailure, AdErrors.internalError)
    }

    override fun onAdError(adsError: AdsError) {
        // The shared counter is lowered before completeBidding runs, so that call already sees one
        // fewer pending request.
        pendingCount.element--
        BidLoader.completeBidding(
            pendingCount,
            onSuccess,
            results,
            onFailure,
            adsError
        )
    }
}
