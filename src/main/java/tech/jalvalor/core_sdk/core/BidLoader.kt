/*
 * Runs one bidding round for an ad unit across the given SSP floor list and reports one winning
 * AdMetadata or an error. loadBids first takes the best reusable bid out of the shared bidCache.
 * Then, for each SSP, it either reuses that bid or asks for a new one through getBid. Every
 * outcome goes to completeBidding, which compares the results received with a running count of
 * expected SSPs. Once all expected bids are in, the leftovers marked cached go back into bidCache
 * for later rounds.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.core.AdUtils.mapAdFormat

import android.content.Context
import java.util.Collections
import kotlin.math.max
import tech.jalvalor.core_sdk.AdsError

/** Fetches parallel bids from all SSPs and returns the best one */
internal object BidLoader {
    /**
     * Shared across rounds and threads. Each read-modify-write below locks on the set itself,
     * because the synchronized wrapper only covers single calls.
     */
    val bidCache: MutableSet<AdMetadata> =
        Collections.synchronizedSet(mutableSetOf())

    fun loadBids(
        context: Context,
        inAppSspFloorPriceList: List<SspBid>,
        adUnitInfo: AdUnitInfo,
        forceFetch: Boolean,
        errorFunc: (AdsError) -> Unit,
        func: (AdMetadata) -> Unit,
    ) {
        runCatching {
            val bidList = arrayListOf<AdMetadata>()
            // The number of expected responses. It drops by one for each SSP that errors or has no
            // ad unit id, so completeBidding can finish when bidList reaches it.
            var noOfSsps = inAppSspFloorPriceList.count()
            // With no SSPs, errorFunc gets internalError at once, and the loop below has nothing
            // to iterate.
            if (noOfSsps == 0) completeBidding(noOfSsps, bidList, errorFunc, func, AdErrors.internalError)
            // Takes the highest cached bid of this ad unit that belongs to one of the requested SSPs
            val cachedBid = synchronized(bidCache) {
                // Entries matched by ExpiredEntryFilter are dropped before a bid is chosen.
                bidCache.removeAll(ExpiredEntryFilter)
                // Only bids for this ad unit count, and a requested SSP qualifies when its name
                // contains the cached bid's sspName. The highest-priced bid is removed from the
                // set so no other round can reuse it. An empty AdMetadata() is used when none
                // qualifies, and isValid() decides below.
                bidCache
                    .filter { stale ->
                        stale.label == adUnitInfo.adUnitId &&
                                inAppSspFloorPriceList.any { floor ->
                                    floor.ssp.name.contains(stale.sspName)
                                }
                    }
                    .maxByOrNull { it.price }
                    ?.also { bidCache.remove(it) }
            } ?: AdMetadata()

            inAppSspFloorPriceList.forEach { sspFloor ->
                val sspRefreshData = adUnitInfo.measurements.find { sspData -> sspData.id == sspFloor.ssp.name }
                // A missing measurement gives an empty id, which turns off the configured-id path.
                val id = sspRefreshData?.label.orEmpty()
                val adFormat = (adUnitInfo.format).mapAdFormat()
                // A configured id is only used for the secondary ad types
                val useConfiguredId =
                    id.isNotEmpty() && AppDataRepository.secondaryAdTypes.contains(adFormat)

                // Otherwise getAdUnitId derives the id from the ad unit, SSP name and floor. An
                // empty result makes the SSP count as failed below.
                val finalAdUnitId =
                    if (useConfiguredId)
                        id else getAdUnitId(
                        adUnitInfo,
                        context,
                        sspFloor.ssp.name,
                        sspFloor.floor
                    )
                // A valid cached bid counts as its own SSP's response, so that SSP is not asked
                // again.
                if (cachedBid.isValid() && sspFloor.ssp.name == cachedBid.sspName) {
                    bidList.add(cachedBid)
                    completeBidding(noOfSsps, bidList, errorFunc, func, AdErrors.internalError)
                } else {
                    if (finalAdUnitId.isNotEmpty()) {
                        // A configured id always requests AdFormat2.NativeAd. The floor sent is
                        // the larger of the SSP floor and the cached bid's price: with floor 1.5
                        // and a cached price of 2.0, the request uses 2.0.
                        sspFloor.ssp.getBid(
                            context,
                            finalAdUnitId,
                            if (useConfiguredId) AdFormat2.NativeAd else adFormat,
                            max(sspFloor.floor, cachedBid.price),
                            "",
                            AdCacheUtils.isNormalBannerCall(
                                sspFloor.ssp.name,
                                adUnitInfo
                            ),
                            adUnitInfo.adUnitId,
                            object : InAppListener {
                                override fun onBidLoaded(crackleInAppBid: AdMetadata) {
                                    bidList.add(crackleInAppBid)
                                    completeBidding(noOfSsps, bidList, errorFunc, func, AdErrors.internalError)
                                }

                                override fun onAdError(adsError: AdsError) {
                                    // An error lowers the expected count, which can complete the
                                    // round if every other bid is already in.
                                    noOfSsps -= 1
                                    completeBidding(noOfSsps, bidList, errorFunc, func, adsError)
                                }
                            }
                        )
                        // The frequency and request stats are recorded when the request is sent,
                        // not when it responds.
                        FreqCapHelper.recordAdLoad(sspFloor.ssp.name, adUnitInfo)
                        AdStatsRecorder.recordSspRequest(
                            adUnitInfo.adUnitId,
                            sspFloor.ssp.name,
                            forceFetch
                        )
                    } else {
                        noOfSsps -= 1
                        completeBidding(
                            noOfSsps,
                            bidList,
                            errorFunc,
                            func,
                            AdErrors.internalError
                        )
                    }
                }
            }
        }.onFailure { exception ->
            ErrorReporter.logErrorWithDefaults(
                exception.stackTraceToString(),
                "MAX_BID_EXCEPTION"
            )
        }
    }

    /**
     * Does nothing while responses are still outstanding. With three SSPs, two bids arriving leave
     * 2 of 3, so it waits; if the third then errors, noOfSsps becomes 2, matches the list, and the
     * round completes with a winner. If every SSP errors, noOfSsps reaches 0 and errorFunc
     * receives the last error.
     */
    fun completeBidding(
        noOfSsps: Int,
        bidList: MutableList<AdMetadata>,
        errorFunc: (AdsError) -> Unit,
        func: (AdMetadata) -> Unit,
        error: AdsError,
    ) {
        if (noOfSsps == 0)
            errorFunc(error)
        else if (bidList.count() == noOfSsps) {
            // The winner is whichever bid PriorityComparator places first.
            if (bidList.count() > 1) bidList.sortWith(PriorityComparator())
            // All but the winning bid are kept for later requests when cacheable
            synchronized(bidCache) {
                bidCache += bidList
                    .subList(1, bidList.size)
                    .filter { it.cached }
            }
            func(bidList[0])
        }
    }
}
