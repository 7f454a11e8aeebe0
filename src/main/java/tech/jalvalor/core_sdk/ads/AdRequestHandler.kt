/*
 * Runs one ad request as a waterfall over the SSPs in AdCacheManager.sspMap. loadAds gets an
 * in-app bid from AdsHelperBridge, and fillAds filters and sorts the eligible SSPs, may run a bid
 * auction first, and passes each chosen SSP to loadFromSsp through
 * CrackleMediationAdView.viewHelper. loadFromSsp resolves an ad id and calls loadBannerForSsp,
 * which builds the response listener in createAd and starts ssp.loadBannerAd. Failures flow back
 * through handleSspFailure, which moves down the waterfall or falls back to the in-app bid's SSP,
 * and loadIfReady, which counts failures per adRequestId and ends in loadAd once enough SSPs have
 * failed. State shared across these steps lives in sspMap (locked on each read),
 * FullScreenErrorCounter and AdReturnedTracker (both keyed by adRequestId), and a per-load
 * AtomicBoolean that lets only one of the timeout and the listener act.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.getAdUnitId
import tech.jalvalor.core_sdk.core.hasFloorPriceAdUnit
import tech.jalvalor.core_sdk.core.selectInHouseAd

import android.content.Context
import android.os.Handler
import android.os.Looper
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdCacheUtils
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdsHelperBridge
import tech.jalvalor.core_sdk.core.AdReturnedTracker
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.core.BidLoader
import tech.jalvalor.core_sdk.core.BidPriceCalculator
import tech.jalvalor.core_sdk.core.FreqCapHelper
import tech.jalvalor.core_sdk.core.FullScreenErrorCounter
import tech.jalvalor.core_sdk.core.SspBid
import tech.jalvalor.core_sdk.core.isValid
import tech.jalvalor.core_sdk.core.resetBidForSsp
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

/**
 * Holds no fields, so every piece of request state is passed along as parameters or kept in the
 * shared helper objects keyed by adRequestId.
 */
class AdRequestHandler {

    /**
     * Entry point for a request. The default adRequestId is the current time in milliseconds, and
     * iteration counts the cache-full retries that loadAd schedules.
     */
    fun loadAds(
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String = System.currentTimeMillis().toString(),
        listener: CrackleAdViewAdListener? = null,
        price: Double = 0.0,
        useCache: Boolean = false,
        isFirstAdRequest: AtomicBoolean = AtomicBoolean(false),
        onAdLoadCompleted: () -> Unit = {},
        refreshAd: () -> Unit = {},
        iteration: Int = 0
    ) {
        // Both callbacks start fillAds at retryCount 0 and index 0 with isBidding false. The first
        // one forces useCache to false and gives it a fresh first-request flag. The second keeps
        // the caller's useCache and isFirstAdRequest.
        AdsHelperBridge.execute(
            adUnitInfo,
            listener,
            null,
            useCache,
            CrackleMediationAdView.isInitialized,
            { inAppBid, adsError ->
                fillAds(
                    context, adFormat, adUnitInfo, adRequestId, listener, price, false,
                    AtomicBoolean(false), onAdLoadCompleted, refreshAd, 0, 0,
                    inAppBid, false, adsError, iteration
                )
            },
            { inAppBid, adsError ->
                fillAds(
                    context, adFormat, adUnitInfo, adRequestId, listener, price, useCache,
                    isFirstAdRequest, onAdLoadCompleted, refreshAd, 0, 0,
                    inAppBid, false, adsError, iteration
                )
            }
        )
        // Runs once per call, as soon as execute returns, whether or not either callback has fired
        // yet.
        AdStatsRecorder.recordRequest(adUnitInfo.adUnitId)
    }

    /**
     * Picks the SSPs for this step of the waterfall and starts loading the ones at index. It calls
     * itself again after delays, after bid results and from handleSspFailure with index + 1.
     */
    fun fillAds(
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        price: Double,
        useCache: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        retryCount: Int,
        index: Int,
        inAppBid: AdMetadata,
        isBidding: Boolean,
        adsError: AdsError,
        iteration: Int
    ) {
        // Filters under the sspMap lock because the map is shared. SSP "13" is left out here
        // because loadAd reaches it separately for in-house ads. The floor is the largest of the
        // three prices, so price 0.5, in-app bid 1.2 and unit floor 0.8 test each SSP at 1.2.
        // adFormat[0] means adFormat must not be empty. takeIf turns an empty result into null, so
        // "nothing passed the filters" is handled as a single case.
        val potentialSsps = synchronized(AdCacheManager.sspMap) {
            // First filter by the ssp ids of the ad unit
            AdCacheManager.sspMap.filter { entry ->
                // Check for ssp ids
                adUnitInfo.sspIds.contains(entry.key) && entry.key != "13"
            }.filter { entry ->
                // Check if ssp supports banners or bid
                entry.value.isBannerAdSupported(adFormat[0]) ||
                        entry.value.isBidSupported()
            }.filter { entry ->
                // Check for price floor
                hasFloorPriceAdUnit(
                    adUnitInfo,
                    context, entry.key,
                    maxOf(
                        price, inAppBid.price, adUnitInfo.floorPrice
                    )
                )
            }.filter { entry ->
                // Check if ssp is not freq capped
                !FreqCapHelper.isFreqCapped(entry.key, adUnitInfo)
            }.takeIf {
                // Return null if no valid ssps found
                it.isNotEmpty()
            }

        }

        // If no valid SSPs are found
        if (potentialSsps == null) {
            // If retry count is less than 20, retry
            if (retryCount < 20) {
                // Polls again every 200 ms while retryCount is 0 to 19, so at most 20 retries,
                // about 4 seconds. After that it goes to loadAd with zero counts and an empty
                // sequence string.
                AdCacheManager.handler.postDelayed({
                    fillAds(
                        context, adFormat, adUnitInfo, adRequestId, listener, price, useCache,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, retryCount + 1,
                        index, inAppBid, isBidding, adsError, iteration
                    )
                }, 200L)
            } else {
                // Else fall back to loadAd
                loadAd(
                    context,
                    adFormat,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    price,
                    useCache,
                    isFirstAdRequest,
                    onAdLoadCompleted,
                    refreshAd,
                    index,
                    0,
                    0,
                    0.0,
                    inAppBid,
                    isBidding,
                    "",
                    iteration,
                    null
                )
            }
            // Returns so the rest of the method never runs without SSPs.
            return
        }

        // In sequential mode, when there is no in-app bid yet and no auction has run, bidding SSPs
        // get an auction first. Both auction callbacks pass isBidding true, so this branch is not
        // entered twice. On success the won bid replaces inAppBid. On error the old bid is kept
        // and the error is passed on.
        if (adUnitInfo.parallelCount == 1 && inAppBid.sspName.isEmpty() && !isBidding) {
            // Create list of bid ssps
            val bidSsps = potentialSsps.filterValues { it.isBidSupported() }.values.toList()

            // If none of the eligible SSPs supports bidding, the code falls through to the plain
            // waterfall.
            if (bidSsps.isNotEmpty()) {
                // Sorting here gets an empty adRequestId, while the waterfall sort below gets the
                // real one.
                BidLoader.loadBids(
                    context = context,
                    inAppSspFloorPriceList = BidPriceCalculator.sortSspSelection(
                        bidSsps,
                        adUnitInfo,
                        "",
                        inAppBid,
                        price
                    ),
                    adUnitInfo = adUnitInfo,
                    forceFetch = useCache,
                    errorFunc = { error ->
                        fillAds(
                            context, adFormat, adUnitInfo, adRequestId, listener, price,
                            useCache, isFirstAdRequest, onAdLoadCompleted, refreshAd,
                            retryCount, index, inAppBid, true, error, iteration
                        )
                    },
                    func = { bid ->
                        fillAds(
                            context, adFormat, adUnitInfo, adRequestId, listener, price,
                            useCache, isFirstAdRequest, onAdLoadCompleted, refreshAd,
                            retryCount, index, bid, true, adsError, iteration
                        )
                    }
                )
                // Stops here. The waterfall continues only when one of the BidLoader callbacks
                // calls fillAds again.
                return
            }
        }

        // Select SSPs
        val selectedSsps = if (adUnitInfo.parallelCount == 1) {
            // Take only non-bid ssps and transform them to get ssp impl
            potentialSsps.filterValues { !it.isBidSupported() }.values.toList()
        } else {
            // In parallel mode, bidding SSPs stay in the list. Each one runs its own bid in
            // loadFromSsp when its turn comes.
            potentialSsps.values.toList()
        }
        // Sort the ssp list
        val sortedSspImplList: List<SspBid> = BidPriceCalculator.sortSspSelection(
            selectedSsps, adUnitInfo, adRequestId, inAppBid, price
        )
        // These are bidding SSPs other than the one that produced inAppBid. They are only used to
        // make the sequential-mode sequence string longer.
        val extraIdentifiers =
            potentialSsps.filterValues { it.isBidSupported() && it.name != inAppBid.sspName }.values.toList()

        // SSP Sequence
        val sspSequenceString = if (adUnitInfo.parallelCount == 1) {
            // Names are joined with no separator. With an in-app SSP "A", sorted "B" and "C", and
            // extra "D", the string is "ABCD".
            buildString {
                append(inAppBid.sspName)
                sortedSspImplList.forEach { append(it.ssp.name) }
                extraIdentifiers.forEach { append(it.name) }
            }
        } else {
            // Parallel mode records only the sorted waterfall names.
            sortedSspImplList.joinToString("") { it.ssp.name }
        }

        // min(1, length) adds one slot for the in-app bid only when it has an SSP name. Three
        // sorted SSPs plus an in-app "A" give 4, and with an empty name they give 3.
        val totalSspsCount = sortedSspImplList.size + min(1, inAppBid.sspName.length)

        // Past the end of the sorted list, the in-app bid's SSP is tried if the bid is valid, and
        // loadAd runs if it is not. Before the end, the loop below loads up to parallelCount SSPs
        // starting at index, each at its own price. getOrNull skips slots past the end, so index 0
        // with parallelCount 3 and two SSPs loads slots 0 and 1 only.
        if (index >= sortedSspImplList.size) {
            if (inAppBid.isValid()) {
                // Finds the SSP by comparing map keys with inAppBid.sspName. If no key matches,
                // let is skipped and this call loads nothing.
                val selectedSspNetwork = potentialSsps.entries.find { it.key == inAppBid.sspName }
                // Loads at the in-app bid's price with bidInfo null. The index is left unchanged,
                // so it stays at or beyond the end of the sequence.
                selectedSspNetwork?.value?.let { sspImpl ->
                    CrackleMediationAdView.viewHelper.loadFromSsp(
                        ssp = sspImpl,
                        context = context,
                        adFormat = adFormat,
                        adUnitInfo = adUnitInfo,
                        adRequestId = adRequestId,
                        listener = listener,
                        price = price,
                        useCache = useCache,
                        isFirstAdRequest = isFirstAdRequest,
                        onAdLoadCompleted = onAdLoadCompleted,
                        refreshAd = refreshAd,
                        index = index,
                        sspSequence = sortedSspImplList.size,
                        totalSspsCount = totalSspsCount,
                        eCpm = inAppBid.price,
                        sspSequenceString = sspSequenceString,
                        inAppBid = inAppBid,
                        isBidding = isBidding,
                        iteration = iteration,
                        bidInfo = null
                    )
                }
            } else {
                // No valid in-app bid is left, so this ends the waterfall with eCpm 0.0 and an
                // empty sequence string.
                loadAd(
                    context,
                    adFormat,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    price,
                    useCache,
                    isFirstAdRequest,
                    onAdLoadCompleted,
                    refreshAd,
                    index,
                    sortedSspImplList.size,
                    totalSspsCount,
                    0.0,
                    inAppBid,
                    isBidding,
                    "",
                    iteration,
                    null
                )
            }
        } else {
            // Load the next SSPs of the sequence
            (index until index + adUnitInfo.parallelCount).forEach { currentIndex ->
                sortedSspImplList.getOrNull(currentIndex)?.let { selectedSsp ->
                    CrackleMediationAdView.viewHelper.loadFromSsp(
                        ssp = selectedSsp.ssp,
                        context = context,
                        adFormat = adFormat,
                        adUnitInfo = adUnitInfo,
                        adRequestId = adRequestId,
                        listener = listener,
                        price = price,
                        useCache = useCache,
                        isFirstAdRequest = isFirstAdRequest,
                        onAdLoadCompleted = onAdLoadCompleted,
                        refreshAd = refreshAd,
                        index = currentIndex,
                        sspSequence = sortedSspImplList.size,
                        totalSspsCount = totalSspsCount,
                        eCpm = selectedSsp.price,
                        sspSequenceString = sspSequenceString,
                        inAppBid = inAppBid,
                        isBidding = isBidding,
                        iteration = iteration,
                        bidInfo = null
                    )
                }
            }
        }
    }

    /**
     * Starts the load for one SSP. The SSP either runs its own bid and then loads, or loads
     * directly with a resolved ad id. When no id and no bidInfo can be found, the SSP is treated
     * as failed.
     */
    fun loadFromSsp(
        ssp: SSP,
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        price: Double,
        useCache: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        index: Int,
        sspSequence: Int,
        totalSspsCount: Int,
        eCpm: Double,
        inAppBid: AdMetadata,
        isBidding: Boolean,
        sspSequenceString: String,
        iteration: Int,
        bidInfo: BidInfo?
    ) {
        // Get the ad unit id of a particular ssp by checking multiple conditions
        val adUnitInfoId =
            if (ssp.isBidSupported() && adUnitInfo.parallelCount == 1) {
                // In sequential mode a bidding SSP loads the ad unit that came back with the
                // in-app bid, and skips the ad-unit lookup.
                inAppBid.adUnitId
            } else {
                // Every other case looks up this SSP's ad unit for the given eCpm.
                getAdUnitId(
                    adUnitInfo,
                    context,
                    ssp.name,
                    eCpm
                )
            }

        // If an ad unit id or a bid is available, load the ad
        if ((adUnitInfoId.isNotEmpty() || bidInfo != null)) {
            // In parallel mode a bidding SSP runs its own one-entry auction at eCpm. On success,
            // the banner loads with the bid's adUnitId and price, the bid is passed as inAppBid,
            // and isNonBidSsp is false. On error, the failure is counted in loadIfReady.
            if (ssp.isBidSupported() && adUnitInfo.parallelCount != 1) {
                BidLoader.loadBids(
                    context = context,
                    inAppSspFloorPriceList = listOf(
                        SspBid(
                            ssp = ssp,
                            price = eCpm
                        )
                    ),
                    adUnitInfo = adUnitInfo,
                    forceFetch = useCache,
                    errorFunc = {
                        loadIfReady(
                            context, adFormat, adUnitInfo, adRequestId, listener, price,
                            useCache, isFirstAdRequest, onAdLoadCompleted, refreshAd, index,
                            sspSequence, totalSspsCount, eCpm, inAppBid, isBidding,
                            sspSequenceString, iteration, bidInfo
                        )
                    },
                    func = { bid ->
                        loadBannerForSsp(
                            ssp, context, isFirstAdRequest, adUnitInfo, adFormat, adRequestId,
                            listener, price, useCache, onAdLoadCompleted, refreshAd, index,
                            sspSequence, totalSspsCount, isBidding, sspSequenceString, iteration,
                            bidInfo, bid.adUnitId, bid.price, bid, false
                        )
                    }
                )
            } else {
                // A bidInfo (for example an in-house ad chosen in loadAd) decides the ad id even
                // when adUnitInfoId is not empty.
                val adId =
                    bidInfo?.adId // Use the ad unit ID from the bidding demand ad if available
                        ?: adUnitInfoId // Otherwise, use the ad unit ID from the ad unit

                // The last argument is true only for SSPs that do not bid, so only those loads are
                // recorded against the frequency cap.
                loadBannerForSsp(
                    ssp,
                    context,
                    isFirstAdRequest,
                    adUnitInfo,
                    adFormat,
                    adRequestId,
                    listener,
                    price,
                    useCache,
                    onAdLoadCompleted,
                    refreshAd,
                    index,
                    sspSequence,
                    totalSspsCount,
                    isBidding,
                    sspSequenceString,
                    iteration,
                    bidInfo,
                    adId,
                    eCpm,
                    inAppBid,
                    !ssp.isBidSupported()
                )
            }
        } else {
            // No ad unit id: report the failure of this SSP and count the error
            if (adUnitInfo.parallelCount == 1) {
                // A new flag set to false lets the getAndSet guard inside pass, unless an ad was
                // already returned for this request. In sequential mode this moves the waterfall
                // on.
                handleSspFailure(
                    isAdStatusReturned = AtomicBoolean(false),
                    sspName = ssp.name,
                    context = context,
                    adFormat = adFormat,
                    adUnitInfo = adUnitInfo,
                    adRequestId = adRequestId,
                    listener = listener,
                    price = price,
                    useCache = useCache,
                    isFirstAdRequest = isFirstAdRequest,
                    onAdLoadCompleted = onAdLoadCompleted,
                    refreshAd = refreshAd,
                    index = index,
                    sspSequence = sspSequence,
                    totalSspsCount = totalSspsCount,
                    inAppBid = inAppBid,
                    isBidding = isBidding,
                    sspSequenceString = sspSequenceString,
                    iteration = iteration,
                    bidInfo = bidInfo
                )
            }
            // Counts this SSP as failed in both modes. When the count reaches the threshold,
            // loadAd ends the request.
            loadIfReady(
                context,
                adFormat,
                adUnitInfo,
                adRequestId,
                listener,
                price,
                useCache,
                isFirstAdRequest,
                onAdLoadCompleted,
                refreshAd,
                index,
                sspSequence,
                totalSspsCount,
                eCpm,
                inAppBid,
                isBidding,
                sspSequenceString,
                iteration,
                bidInfo
            )
        }
    }

    /**
     * Counts one failure for adRequestId. When the count reaches the expected number of failing
     * SSPs, it clears the counter and calls loadAd, so the request ends only after every SSP that
     * was started has failed.
     */
    internal fun loadIfReady(
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        price: Double,
        useCache: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        index: Int,
        sspSequence: Int,
        totalSspsCount: Int,
        eCpm: Double,
        inAppBid: AdMetadata,
        isBidding: Boolean,
        sspSequenceString: String,
        iteration: Int,
        bidInfo: BidInfo?
    ) {
        // Runs before the comparison, so the failure just reported is already included.
        FullScreenErrorCounter.incrementErrorCount(adRequestId)

        // Sequential mode expects every slot in the sequence to fail. Parallel mode expects only
        // as many as one batch: parallelCount 3 with 5 SSPs gives 3, and with 2 SSPs gives 2.
        val isError = when (adUnitInfo.parallelCount) {
            1 -> totalSspsCount
            else -> min(totalSspsCount, adUnitInfo.parallelCount)
        }

        // The test is equality, so loadAd runs when the count lands exactly on the threshold.
        if (FullScreenErrorCounter.getErrorCount(adRequestId) == isError) {
            // The entry is removed before loadAd runs, so later failures for the same adRequestId
            // start counting from a new entry.
            FullScreenErrorCounter.removeErrorCount(adRequestId)
            // Passes on the caller's index and sequence values unchanged.
            loadAd(
                context, adFormat, adUnitInfo, adRequestId, listener, price, useCache,
                isFirstAdRequest, onAdLoadCompleted, refreshAd, index, sspSequence,
                totalSspsCount, eCpm, inAppBid, isBidding, sspSequenceString, iteration, bidInfo
            )
        }
    }

    /**
     * Builds the format list, the response listener and the reporters for one SSP, then starts
     * that SSP's banner load. After that it records the frequency cap and request statistics.
     */
    private fun loadBannerForSsp(
        ssp: SSP,
        context: Context,
        isFirstAdRequest: AtomicBoolean,
        adUnitInfo: AdUnitInfo,
        adFormat: List<AdFormat2>,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        price: Double,
        useCache: Boolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        index: Int,
        sspSequence: Int,
        totalSspsCount: Int,
        isBidding: Boolean,
        sspSequenceString: String,
        iteration: Int,
        bidInfo: BidInfo?,
        adId: String,
        eCpm: Double,
        inAppBid: AdMetadata,
        isNonBidSsp: Boolean
    ) {
        // The caller's format objects are reused only on the first request of a unit with
        // keepPlacements. In every other case B and LB are replaced with new default instances, AB
        // is rebuilt with the same w, and other formats are passed through as they are.
        val sspFormats = if (isFirstAdRequest.get() && adUnitInfo.keepPlacements) {
            adFormat
        } else {
            // A new list is built, so the caller's adFormat list is not changed.
            adFormat.map {
                when (it) {
                    is AdFormat2.B -> AdFormat2.B()
                    is AdFormat2.LB -> AdFormat2.LB()
                    is AdFormat2.AB -> AdFormat2.AB(it.w)
                    else -> it
                }
            }

        }

        // createAd receives the original adFormat, not sspFormats. isBidding goes into createAd's
        // useManager parameter, and the current time becomes the listener's start time.
        val responseHandler = createAd(
            ssp.name, context, adFormat, adUnitInfo, adRequestId, listener,
            price, useCache, isFirstAdRequest, onAdLoadCompleted, refreshAd,
            index, sspSequence, totalSspsCount, inAppBid, isBidding,
            sspSequenceString, iteration, System.currentTimeMillis(), bidInfo
        )

        // Both reporters are created for this single SSP load and are handed to the SSP together
        // with the listener.
        val capReporter = SspEventReporter(context, adUnitInfo, ssp, bidInfo)
        val bidReporter = SspBidReporter(adUnitInfo, ssp)

        // Argument order matters here: ad id, formats, listener, reporters, price, payload,
        // request bundle, extras, the normal-banner flag, then the unit id and the request id.
        ssp.loadBannerAd(
            context,
            adId,
            sspFormats,
            responseHandler,
            capReporter,
            bidReporter,
            eCpm,
            if (bidInfo != null) {
                // A bid is passed as these six fields in this fixed order. Without a bid, the
                // in-app bid's own payload is sent.
                listOf(
                    bidInfo.bidId,
                    bidInfo.impressionId,
                    bidInfo.adMarkup,
                    bidInfo.winUrl,
                    bidInfo.lossUrl,
                    bidInfo.billingUrl
                )
            } else inAppBid.payload,
            AdCacheManager.buildRequestBundle(
                context, ssp, adId, price, sspSequenceString, useCache
            ),
            adUnitInfo.extras,
            AdCacheUtils.isNormalBannerCall(ssp.name, adUnitInfo),
            adUnitInfo.adUnitId,
            adRequestId
        )

        // Runs as soon as loadBannerAd returns, so it counts the attempt, not a filled ad.
        if (isNonBidSsp) {
            FreqCapHelper.recordAdLoad(ssp.name, adUnitInfo)
        }

        // Recorded for every SSP load started here, bidding or not.
        AdStatsRecorder.recordSspRequest(adUnitInfo.adUnitId, ssp.name, useCache)
    }

    /**
     * Reacts to one SSP failing or timing out. It acts at most once per flag, and only while no ad
     * has been returned for the request. It then tries, in order: the in-app bid's SSP when using
     * the cache, the next waterfall slot, or the in-app bid's SSP at the end of the waterfall.
     */
    fun handleSspFailure(
        isAdStatusReturned: AtomicBoolean,
        sspName: String,
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        price: Double,
        useCache: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        index: Int,
        sspSequence: Int,
        totalSspsCount: Int,
        inAppBid: AdMetadata,
        isBidding: Boolean,
        sspSequenceString: String,
        iteration: Int,
        bidInfo: BidInfo?
    ) {
        // getAndSet(true) runs only when the tracker reports no ad yet, and it lets exactly one
        // caller in for each flag. This way the timeout and the listener sharing a flag from
        // createAd cannot both continue the chain.
        if (!AdReturnedTracker.isAdReturned(adRequestId) &&
            !isAdStatusReturned.getAndSet(true)
        ) {
            // In cache mode a valid in-app bid from another SSP is tried directly, with useCache
            // forced to true, and the waterfall is skipped.
            if (useCache && inAppBid.isValid() && inAppBid.sspName != sspName) {
                // The map is read under its lock. If the in-app SSP is missing from the map,
                // nothing further happens.
                synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[inAppBid.sspName] }?.let {
                    CrackleMediationAdView.viewHelper.loadFromSsp(
                        it, context, adFormat, adUnitInfo, adRequestId, listener, price, true,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, index, sspSequence,
                        totalSspsCount, inAppBid.price, inAppBid, isBidding, sspSequenceString,
                        iteration, bidInfo
                    )
                }
            } else if (index < sspSequence - 1) {
                // Moves to the next slot while one is left. With sspSequence 3, index 1 moves to
                // 2, but index 2 does not move. retryCount restarts at 0, this SSP's bid is
                // cleared from inAppBid, and the error passed on is internalError.
                fillAds(
                    context, adFormat, adUnitInfo, adRequestId, listener, price, useCache,
                    isFirstAdRequest, onAdLoadCompleted, refreshAd, 0, index + 1,
                    inAppBid.resetBidForSsp(sspName), isBidding, AdErrors.internalError, iteration
                )
            } else if (inAppBid.isValid() && inAppBid.sspName != sspName) {
                // At the end of the sequence the in-app bid's SSP gets the last try. If the SSP
                // that failed is that same SSP, this method does nothing more.
                synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[inAppBid.sspName] }?.let {
                    CrackleMediationAdView.viewHelper.loadFromSsp(
                        it, context, adFormat, adUnitInfo, adRequestId, listener, price, useCache,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, index, sspSequence,
                        totalSspsCount, inAppBid.price, inAppBid, isBidding, sspSequenceString,
                        iteration, bidInfo
                    )
                }
            }
        }
    }

    /**
     * Ends a request that got no fill from the waterfall. It may load an in-house ad, refresh,
     * schedule a retry when the cache is full, and fire the completion callback.
     */
    fun loadAd(
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        price: Double,
        useCache: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        index: Int,
        sspSequence: Int,
        totalSspsCount: Int,
        eCpm: Double,
        inAppBid: AdMetadata,
        isBidding: Boolean,
        sspSequenceString: String,
        iteration: Int,
        bidInfo: BidInfo?
    ) {
        // Attempt to load in-house ad
        if (bidInfo == null) {
            // The in-house choice uses the larger of price and the unit floor. This branch runs
            // only when bidInfo is null. An in-house load passes its unit as bidInfo, so if that
            // load fails and comes back here, it skips this branch.
            val adUnit = selectInHouseAd(
                adUnitInfo, maxOf(price, adUnitInfo.floorPrice)
            )
            if (adUnit != null) {
                // SSP "13" is the same one fillAds leaves out of the waterfall.
                val ssp = synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap["13"] }

                ssp?.let {
                    CrackleMediationAdView.viewHelper.loadFromSsp(
                        it, context, adFormat, adUnitInfo, adRequestId, listener, price,
                        useCache, isFirstAdRequest, onAdLoadCompleted, refreshAd, index,
                        sspSequence, totalSspsCount, eCpm, inAppBid, isBidding, sspSequenceString,
                        iteration, adUnit
                    )
                    // Returning here skips the refresh, the retry and the completion callback,
                    // because the in-house load's own outcome drives those later.
                    return
                }
            }
        }

        // Refresh ad on the first iteration
        if (iteration == 0 && (!isFirstAdRequest.get() || AdController.appKey.isEmpty())) {
            // Runs only on the first iteration, and only when the first-request flag is already
            // clear or no app key is set.
            refreshAd()
        }

        // Schedule retry on cache full
        if (AdCacheManager.isCacheFull(adUnitInfo) && iteration < 2) {
            // While the cache is full, a new request is scheduled with a new id and iteration + 1.
            // Since iteration must be below 2, at most two such retries follow one original
            // request. The retry uses the default useCache (false) and a new first-request flag.
            AdCacheManager.handler.postDelayed({
                // toList() passes a separate copy of the format list to the delayed request.
                CrackleMediationAdView.viewHelper.loadAds(
                    context,
                    adFormat.toList(),
                    adUnitInfo,
                    System.currentTimeMillis().toString(),
                    listener,
                    price,
                    iteration = iteration + 1
                )
            }, AdController.getRetryDelay(iteration + 1))
        }

        // Call completion handler
        if (useCache && (isFirstAdRequest.getAndSet(false) || AdController.appKey.isEmpty())) {
            // getAndSet clears the first-request flag while reading it, so the completion callback
            // fires once for that flag. If no app key is set, it fires on every cached pass.
            onAdLoadCompleted()
        }
    }

    /**
     * Arms the timeout only when adLoadTimeout is non-zero and no bidInfo is set, so bid and
     * in-house loads never time out here. The isAdStatusReturned flag created below is shared by
     * the timer and the returned AdViewListenerWrapper.
     */
    private fun createAd(
        sspName: String,
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        price: Double,
        useCache: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        index: Int,
        sspSequence: Int,
        totalSspsCount: Int,
        inAppBid: AdMetadata,
        useManager: Boolean,
        sspSequenceString: String,
        iteration: Int,
        startTime: Long,
        bidInfo: BidInfo?
    ): AdViewListenerWrapper {
        // This flag is created once for each SSP load.
        val isAdStatusReturned = AtomicBoolean(false)

        if (adUnitInfo.adLoadTimeout != 0L && bidInfo == null) {
            // In sequential mode a timeout is handled as a failure of this SSP, so the waterfall
            // moves on.
            if (adUnitInfo.parallelCount == 1) {
                Handler(Looper.getMainLooper()).postDelayed({
                    delegateSspLoad(
                        isAdStatusReturned,
                        sspName,
                        context,
                        adFormat,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        price,
                        useCache,
                        isFirstAdRequest,
                        onAdLoadCompleted,
                        refreshAd,
                        index,
                        sspSequence,
                        totalSspsCount,
                        inAppBid,
                        useManager,
                        sspSequenceString,
                        iteration,
                        bidInfo
                    )
                }, adUnitInfo.adLoadTimeout)
            } else if (index == 0) {
                // In parallel mode only the load at index 0 sets a timer, and when it fires it
                // ends the whole request through loadAd. Loads at other indices get no timer.
                Handler(Looper.getMainLooper()).postDelayed({
                    loadAdIfPending(
                        adRequestId,
                        isAdStatusReturned,
                        context,
                        adFormat,
                        adUnitInfo,
                        listener,
                        price,
                        useCache,
                        isFirstAdRequest,
                        onAdLoadCompleted,
                        refreshAd,
                        index,
                        sspSequence,
                        totalSspsCount,
                        inAppBid,
                        useManager,
                        sspSequenceString,
                        iteration,
                        bidInfo
                    )
                }, adUnitInfo.adLoadTimeout)
            }
        }

        // The wrapper gets the same flag as the timer, so whichever side reports first wins.
        return AdViewListenerWrapper(
            adRequestId,
            inAppBid,
            sspName,
            useCache,
            onAdLoadCompleted,
            isAdStatusReturned,
            adUnitInfo,
            startTime,
            context,
            adFormat,
            listener,
            price,
            isFirstAdRequest,
            refreshAd,
            index,
            sspSequence,
            totalSspsCount,
            useManager,
            sspSequenceString,
            iteration,
            bidInfo
        )
    }

    /**
     * Timeout path for parallel mode. If no ad has been returned and this load's flag was still
     * clear, it sets the flag and calls loadAd with eCpm 0.0.
     */
    private fun loadAdIfPending(
        adRequestId: String,
        isAdStatusReturned: AtomicBoolean,
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        listener: CrackleAdViewAdListener?,
        price: Double,
        useCache: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        index: Int,
        sspSequence: Int,
        totalSspsCount: Int,
        inAppBid: AdMetadata,
        isBidding: Boolean,
        sspSequenceString: String,
        iteration: Int,
        bidInfo: BidInfo?
    ) {
        // getAndSet runs only when the tracker reports no ad yet, so a late timer does nothing
        // after a fill.
        if (!AdReturnedTracker.isAdReturned(adRequestId) && !isAdStatusReturned.getAndSet(
                true
            )
        ) {
            // Goes straight to loadAd, so it does not wait for the failure counter in loadIfReady.
            CrackleMediationAdView.viewHelper.loadAd(
                context, adFormat, adUnitInfo, adRequestId, listener, price,
                useCache, isFirstAdRequest, onAdLoadCompleted, refreshAd, index,
                sspSequence, totalSspsCount, 0.0, inAppBid, isBidding,
                sspSequenceString, iteration, bidInfo
            )
        }
    }

    /**
     * Timeout path for sequential mode. It runs the normal failure handling and also counts the
     * failure when the load was still pending.
     */
    private fun delegateSspLoad(
        isAdStatusReturned: AtomicBoolean,
        sspName: String,
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        price: Double,
        useCache: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        index: Int,
        sspSequence: Int,
        totalSspsCount: Int,
        inAppBid: AdMetadata,
        useManager: Boolean,
        sspSequenceString: String,
        iteration: Int,
        bidInfo: BidInfo?
    ) {
        // Read before handleSspFailure, because that call sets the flag. Reading it afterwards
        // would always give false.
        val isPending = !AdReturnedTracker.isAdReturned(adRequestId) && !isAdStatusReturned.get()
        // May move the waterfall on. The guard inside stops it if the listener has already
        // reported.
        CrackleMediationAdView.viewHelper.handleSspFailure(
            isAdStatusReturned, sspName, context, adFormat, adUnitInfo,
            adRequestId, listener, price, useCache, isFirstAdRequest,
            onAdLoadCompleted, refreshAd, index, sspSequence, totalSspsCount,
            inAppBid, useManager, sspSequenceString, iteration, bidInfo
        )
        // Only a timeout that was really still pending adds to the failure count, so loads that
        // already finished are not counted twice.
        if (isPending) {
            // Counts the failure with eCpm 0.0. The other values are passed through as they are.
            loadIfReady(
                context, adFormat, adUnitInfo, adRequestId, listener, price, useCache,
                isFirstAdRequest, onAdLoadCompleted, refreshAd, index, sspSequence,
                totalSspsCount, 0.0, inAppBid, useManager, sspSequenceString, iteration, bidInfo
            )
        }
    }
}
