/*
 * Drives an app-open ad waterfall over the SSPs configured for an ad unit, loading one entry at a
 * time when parallelCount is 1 and in batches otherwise. runWaterfall filters and orders the
 * eligible SSPs and hands each position to processSsp, which resolves an ad unit key and then
 * either sends a bidding SSP to BidLoader or loads directly through loadFromSsp. loadFromSsp gets
 * its AdEventForwarder from createAd, which may also start a load timeout. Failures and timeouts
 * come back through onSspFailed, which moves to the next position or to the cached in-app bid, and
 * through loadIfReady, which counts finished attempts per request and calls onNoFill when a round
 * is used up. onNoFill tries an in-house bid, may schedule a reload through retryLoad and
 * startLoad, and calls onAdLoadCompleted for forced runs. A per-ad AtomicBoolean and
 * AdReturnedTracker make the timeout handling stop once the ad or the request has already
 * reported.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.hasFloorPriceAdUnit

import tech.jalvalor.core_sdk.core.selectInHouseAd

import tech.jalvalor.core_sdk.core.AdStatsRecorder

import tech.jalvalor.core_sdk.core.BidLoader

import tech.jalvalor.core_sdk.core.BidPriceCalculator

import tech.jalvalor.core_sdk.core.FrequencyCapper

import tech.jalvalor.core_sdk.core.FreqCapHelper

import tech.jalvalor.core_sdk.core.resetBidForSsp

import tech.jalvalor.core_sdk.core.isValid

import tech.jalvalor.core_sdk.core.AdReturnedTracker

import tech.jalvalor.core_sdk.core.getAdUnitId

import tech.jalvalor.core_sdk.core.SdkCore

import android.content.Context
import android.os.Handler
import android.os.Looper
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.core.RequestCounter
import tech.jalvalor.core_sdk.core.SspBid
import tech.jalvalor.core_sdk.core.Utils
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min

/**
 * The object holds no state of its own. Everything shared across calls lives in Utils.sspMap,
 * which every read here locks with synchronized, and in RequestCounter and AdReturnedTracker, both
 * keyed by adRequestId.
 */
internal object AdWaterfallLoader {

    /**
     * Starts or continues the waterfall at position currentAttemptCount. waterfallRetryCount only
     * counts the 200 ms retries made when no SSP qualifies. Arguments to processSsp and onNoFill
     * are positional, so they land in parameters with other names: the position goes into
     * waterfallRetryCount, bids.size into currentAttemptCount, counter into maxRetry, and this
     * method's maxRetry into attemptCount. onSspFailed depends on this mapping when it advances.
     */
    @Suppress("LongParameterList", "NestedBlockDepth", "ReturnCount", "CyclomaticComplexMethod", "LongMethod")
    fun runWaterfall(
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        adsListener: CrackleAdListener?,
        ecpm: Double,
        forceNextWaterfall: Boolean,
        onAdLoadCompleted: () -> Unit,
        waterfallRetryCount: Int,
        currentAttemptCount: Int,
        crackleInAppBid: AdMetadata,
        isPriceFloorUpdateEnabled: Boolean,
        adsError: AdsError,
        maxRetry: Int,
    ) {
        // An SSP is eligible when it is configured on the ad unit and is not keyed "13", which is
        // loaded only through onNoFill's in-house path. It must also serve app-open or bid, have
        // an ad unit at or above the highest of ecpm, the in-app bid price and the floor, and not
        // be frequency-capped. For ecpm 1.0, bid price 2.5 and floor 0.5, the threshold is 2.5. An
        // empty result becomes null, which sends the when below to the retry branch.
        val sspForThisAd = synchronized(Utils.sspMap) {
            Utils.sspMap.entries
                .filter { adUnitInfo.sspIds.contains(it.key) && it.key != "13" }
                .filter { it.value.isAppOpenSupported() || it.value.isBidSupported() }
                .filter { hasFloorPriceAdUnit(adUnitInfo, context, it.key, max(ecpm, max(crackleInAppBid.price, adUnitInfo.floorPrice))) }
                .filterNot { FreqCapHelper.isFreqCapped(it.key, adUnitInfo) }
                .takeIf { it.isNotEmpty() }
        }

        when {
            sspForThisAd != null -> {
                // In one-at-a-time mode, with no cached in-app bid and price floor updates off,
                // the bidding SSPs go through BidLoader first. The two AppOpenRetry objects
                // receive the full request state.
                if (adUnitInfo.parallelCount == 1 && crackleInAppBid.sspName.isEmpty() && !isPriceFloorUpdateEnabled) {
                    val bidSspList = sspForThisAd.filter { it.value.isBidSupported() }.map { it.value }.toList()

                    if (bidSspList.isNotEmpty()) {
                        val bids = BidPriceCalculator.sortSspSelection(bidSspList, adUnitInfo, "", crackleInAppBid, ecpm)

                        BidLoader.loadBids(
                            context,
                            bids,
                            adUnitInfo,
                            forceNextWaterfall,
                            AppOpenRetryOnError(context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, crackleInAppBid, maxRetry),
                            AppOpenRetryOnConfig(context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, adsError, maxRetry),
                        )
                        // Returning here keeps the non-bid waterfall from also starting in this
                        // call. Anything further is left to the objects handed to BidLoader.
                        return
                    }
                }

                val honoredSspList =
                    (
                        if (adUnitInfo.parallelCount == 1) {
                            // In one-at-a-time mode, bidding SSPs are kept out of the ordered
                            // list. They show up only through the in-app bid and through
                            // otherBidSsps in the sequence string.
                            sspForThisAd.filterNot { it.value.isBidSupported() }.map { it.value }
                        } else {
                            sspForThisAd.map { it.value }
                        }
                        )
                        .toList()

                val bids = BidPriceCalculator.sortSspSelection(honoredSspList, adUnitInfo, adRequestId, crackleInAppBid, ecpm)

                // Bidding SSPs other than the one named by the in-app bid. This list is used only
                // to build sspSequence.
                val otherBidSsps = sspForThisAd
                    .filter { ssp -> ssp.value.isBidSupported() && ssp.value.name != crackleInAppBid.sspName }
                    .map { it.value }
                    .toList()

                // SSP names joined with no separator and passed down to Utils.buildRequestInfo. In
                // one-at-a-time mode, in-app bid SSP "A", ordered ["B","C"] and other bidders
                // ["D"] give "ABCD". In parallel mode only the ordered names are joined.
                val sspSequence = if (adUnitInfo.parallelCount == 1) {
                    val builder = StringBuilder().apply {
                        append(crackleInAppBid.sspName)
                        bids.forEach { append(it.ssp.name) }
                        otherBidSsps.forEach { append(it.name) }
                    }
                    builder.toString()
                } else {
                    bids.joinToString(separator = "") { it.ssp.name }
                }

                // The in-app bid SSP, when present, counts as one more waterfall entry.
                val counter = bids.size + if (crackleInAppBid.sspName.isNotEmpty()) 1 else 0

                when {
                    // Positions below bids.size come from the ordered list. The loop covers
                    // parallelCount positions, and getOrNull drops any past the end. With 5
                    // entries, parallelCount 2 and position 4, indices 4 and 5 are tried, but only
                    // index 4 loads.
                    currentAttemptCount < bids.size -> {
                        // Load the next batch of SSPs starting at the current waterfall position.
                        for (i in currentAttemptCount until currentAttemptCount + adUnitInfo.parallelCount) {
                            val currentSsp = bids.getOrNull(i)

                            currentSsp?.also { sspWithBid ->
                                AdWaterfallLoader.processSsp(
                                    sspWithBid.ssp,
                                    context,
                                    adUnitInfo,
                                    adRequestId,
                                    adsListener,
                                    ecpm,
                                    forceNextWaterfall,
                                    onAdLoadCompleted,
                                    i,
                                    bids.size,
                                    counter,
                                    sspWithBid.price,
                                    crackleInAppBid,
                                    isPriceFloorUpdateEnabled,
                                    sspSequence,
                                    maxRetry,
                                    null,
                                )
                            }
                        }
                    }

                    // Once the ordered list is used up, a valid in-app bid gets a turn at the same
                    // position, priced at its bid price, if its SSP passed the eligibility filter.
                    crackleInAppBid.isValid() -> {
                        val cachedSspKey =
                            sspForThisAd.find {
                                it.key == crackleInAppBid.sspName
                            }
                        cachedSspKey?.value?.let { currentSsp ->
                            AdWaterfallLoader.processSsp(
                                currentSsp,
                                context,
                                adUnitInfo,
                                adRequestId,
                                adsListener,
                                ecpm,
                                forceNextWaterfall,
                                onAdLoadCompleted,
                                currentAttemptCount,
                                bids.size,
                                counter,
                                crackleInAppBid.price,
                                crackleInAppBid,
                                isPriceFloorUpdateEnabled,
                                sspSequence,
                                maxRetry,
                                null,
                            )
                            // Returning skips the no-fill below, which runs only when the bid's
                            // SSP is not among the eligible entries.
                            return
                        }
                        onNoFill(context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, currentAttemptCount, bids.size, counter, 0.0, crackleInAppBid, isPriceFloorUpdateEnabled, "", maxRetry, null)
                    }

                    else -> {
                        // No ordered entry is left and there is no valid in-app bid, so the pass
                        // ends in onNoFill. That can still try the in-house ad or schedule a
                        // reload.
                        onNoFill(context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, currentAttemptCount, bids.size, counter, 0.0, crackleInAppBid, isPriceFloorUpdateEnabled, "", maxRetry, null)
                    }
                }
            }
            // With no eligible SSP, the call is retried on the main handler every 200 ms while
            // waterfallRetryCount is 0 through 19. That is 20 retries, or about 4 seconds, before
            // giving up.
            waterfallRetryCount < 20 -> {
                Utils.mainHandler.postDelayed(
                    {
                        retryWaterfall(
                            this,
                            context,
                            adUnitInfo,
                            adRequestId,
                            adsListener,
                            ecpm,
                            forceNextWaterfall,
                            onAdLoadCompleted,
                            waterfallRetryCount,
                            currentAttemptCount,
                            crackleInAppBid,
                            isPriceFloorUpdateEnabled,
                            adsError,
                            maxRetry,
                        )
                    },
                    200,
                )
            }
            else -> {
                // Retries are used up. onNoFill gets zero counts and an empty sequence because no
                // list was built.
                onNoFill(context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, currentAttemptCount, 0, 0, 0.0, crackleInAppBid, isPriceFloorUpdateEnabled, "", maxRetry, null)
            }
        }
    }

    /**
     * Loads one SSP. It resolves the SSP's ad unit key, then either sends a single bid to
     * BidLoader (a bidding SSP in parallel mode) or loads through loadFromSsp. With no key and no
     * bidInfo, the SSP counts as failed.
     */
    @Suppress("LongParameterList", "CyclomaticComplexMethod")
    fun processSsp(
        ssp: SSP,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        adsListener: CrackleAdListener?,
        ecpm: Double,
        forceNextWaterfall: Boolean,
        onAdLoadCompleted: () -> Unit,
        waterfallRetryCount: Int,
        currentAttemptCount: Int,
        maxRetry: Int,
        price: Double,
        crackleInAppBid: AdMetadata,
        isPriceFloorUpdateEnabled: Boolean,
        sspSequence: String,
        attemptCount: Int,
        bidInfo: BidInfo?,
    ) {
        // A bidding SSP in one-at-a-time mode uses the in-app bid's sspAdUnitId. Any other SSP
        // looks up an ad unit by its name and this entry's price.
        val key = if (ssp.isBidSupported() && adUnitInfo.parallelCount == 1) {
            crackleInAppBid.sspAdUnitId
        } else {
            getAdUnitId(adUnitInfo, context, ssp.name, price)
        }

        when {
            (key.isNotEmpty() || bidInfo != null) -> {
                when {
                    // In parallel mode, a bidding SSP bids on its own at this entry's price. Both
                    // lambda objects receive the full state of this step.
                    ssp.isBidSupported() && adUnitInfo.parallelCount != 1 -> {
                        BidLoader.loadBids(
                            context,
                            listOf(SspBid(ssp, price)),
                            adUnitInfo,
                            forceNextWaterfall,
                            AppOpenErrorLambda(context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, maxRetry, price, crackleInAppBid, isPriceFloorUpdateEnabled, sspSequence, attemptCount, bidInfo),
                            InterstitialSspLambda(ssp, context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, maxRetry, isPriceFloorUpdateEnabled, sspSequence, attemptCount, bidInfo),
                        )
                    }
                    else -> {
                        // The sspAdUnitId from bidInfo takes priority over the resolved key.
                        // tryFallback is true only for non-bidding SSPs.
                        loadFromSsp(ssp, context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, maxRetry, isPriceFloorUpdateEnabled, sspSequence, attemptCount, bidInfo, bidInfo?.sspAdUnitId ?: key, price, crackleInAppBid, !ssp.isBidSupported())
                    }
                }
            }
            else -> {
                // In one-at-a-time mode, the failure moves the waterfall on through onSspFailed
                // with a fresh flag. In both modes, loadIfReady still counts this entry as a
                // finished attempt.
                if (adUnitInfo.parallelCount == 1) {
                    onSspFailed(AtomicBoolean(false), ssp.name, context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, maxRetry, crackleInAppBid, isPriceFloorUpdateEnabled, sspSequence, attemptCount, bidInfo)
                }
                loadIfReady(context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, maxRetry, price, crackleInAppBid, isPriceFloorUpdateEnabled, sspSequence, attemptCount, bidInfo)
            }
        }
    }

    /**
     * Decides what follows an SSP failure or timeout. Only the first matching branch runs, so the
     * order sets priority. Requests already returned and ads already handled stop first, then a
     * forced in-app bid on another SSP, then the next waterfall position, then an unforced in-app
     * bid.
     */
    @Suppress("LongParameterList")
    fun onSspFailed(
        isAdStatusReturned: AtomicBoolean,
        sspName: String,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        adsListener: CrackleAdListener?,
        ecpm: Double,
        forceNextWaterfall: Boolean,
        onAdLoadCompleted: () -> Unit,
        waterfallRetryCount: Int,
        currentAttemptCount: Int,
        maxRetry: Int,
        crackleInAppBid: AdMetadata,
        isPriceFloorUpdateEnabled: Boolean,
        sspSequence: String,
        attemptCount: Int,
        bidInfo: BidInfo?,
    ) {
        run(
            action@{
                when {
                    AdReturnedTracker.isAdReturned(adRequestId) -> {
                        return@action
                    }
                    // getAndSet marks this ad as handled, so a later timeout or callback sharing
                    // the flag stops here.
                    isAdStatusReturned.getAndSet(true) -> {
                        return@action
                    }
                    // With forceNextWaterfall set, the cached in-app bid is tried before
                    // advancing. When the failed SSP is the bid's own SSP, this branch is skipped.
                    forceNextWaterfall && crackleInAppBid.isValid() && crackleInAppBid.sspName != sspName -> {
                        val cachedSspKey = synchronized(Utils.sspMap) { Utils.sspMap[crackleInAppBid.sspName] }

                        // If the bid's SSP is missing from the map, nothing more happens, because
                        // later branches are not checked once this one has matched.
                        if (cachedSspKey != null) {
                            AdWaterfallLoader.processSsp(
                                cachedSspKey,
                                context,
                                adUnitInfo,
                                adRequestId,
                                adsListener,
                                ecpm,
                                true,
                                onAdLoadCompleted,
                                waterfallRetryCount,
                                currentAttemptCount,
                                maxRetry,
                                crackleInAppBid.price,
                                crackleInAppBid,
                                isPriceFloorUpdateEnabled,
                                sspSequence,
                                attemptCount,
                                bidInfo,
                            )
                            return@action
                        }
                    }
                    // Advances while a later position exists. The failed position is in
                    // waterfallRetryCount and the list size in currentAttemptCount. For position 1
                    // of 4, 1 < 3, so runWaterfall restarts at position 2 with its retry count
                    // reset to 0 and the failed SSP's bid cleared by resetBidForSsp.
                    waterfallRetryCount < currentAttemptCount - 1 -> {
                        runWaterfall(
                            context,
                            adUnitInfo,
                            adRequestId,
                            adsListener,
                            ecpm,
                            forceNextWaterfall,
                            onAdLoadCompleted,
                            0,
                            waterfallRetryCount + 1,
                            crackleInAppBid.resetBidForSsp(sspName),
                            isPriceFloorUpdateEnabled,
                            AdErrors.internalError,
                            attemptCount,
                        )
                        return@action
                    }
                    // The last entry failed, so the in-app bid's SSP is tried at the bid price,
                    // unless that SSP is the one that just failed.
                    crackleInAppBid.isValid() && crackleInAppBid.sspName != sspName -> {
                        val cachedSspKey = synchronized(Utils.sspMap) { Utils.sspMap[crackleInAppBid.sspName] }

                        if (cachedSspKey != null) {
                            AdWaterfallLoader.processSsp(
                                cachedSspKey,
                                context,
                                adUnitInfo,
                                adRequestId,
                                adsListener,
                                ecpm,
                                forceNextWaterfall,
                                onAdLoadCompleted,
                                waterfallRetryCount,
                                currentAttemptCount,
                                maxRetry,
                                crackleInAppBid.price,
                                crackleInAppBid,
                                isPriceFloorUpdateEnabled,
                                sspSequence,
                                attemptCount,
                                bidInfo,
                            )
                            return@action
                        } else {
                            return@action
                        }
                    }
                    else -> {
                        // Nothing is left to try, and this method raises no no-fill itself.
                        return@action
                    }
                }
            },
        )
    }


        /**
         * Builds the AdEventForwarder for one SSP load. For loads without bidInfo, when
         * loadTimeoutMs is non-zero, it also schedules a timeout on the main looper.
         */
        @Suppress("LongParameterList")
        fun createAd(
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            adsListener: CrackleAdListener?,
            ecpm: Double,
            forceNextWaterfall: Boolean,
            onAdLoadCompleted: () -> Unit,
            waterfallRetryCount: Int,
            currentAttemptCount: Int,
            maxRetry: Int,
            crackleInAppBid: AdMetadata,
            isPriceFloorUpdateEnabled: Boolean,
            sspSequence: String,
            attemptCount: Int,
            actualAdLoadStartTime: Long,
            bidInfo: BidInfo?,
            tryFallback: Boolean,
        ): AdEventForwarder {
            // The timeout below and the returned forwarder share this one flag.
            val isAdStatusReturned = AtomicBoolean(false)
            if (adUnitInfo.loadTimeoutMs != 0L) {
                if (bidInfo == null && tryFallback) {
                    when {
                        // One-at-a-time mode: when the timeout fires, dispatchLoad treats the SSP
                        // as failed and moves the waterfall on.
                        adUnitInfo.parallelCount == 1 -> {
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    dispatchLoad(isAdStatusReturned, sspName, context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, maxRetry, crackleInAppBid, isPriceFloorUpdateEnabled, sspSequence, attemptCount, bidInfo)
                                },
                                adUnitInfo.loadTimeoutMs,
                            )
                        }
                        // Parallel mode starts a timeout only for the entry whose position
                        // argument is 0. When it fires, it ends the request with onNoFill unless
                        // the flag or the request shows a result already.
                        waterfallRetryCount == 0 -> {
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    loadIfNotReturned(adRequestId, isAdStatusReturned, context, adUnitInfo, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, maxRetry, crackleInAppBid, isPriceFloorUpdateEnabled, sspSequence, attemptCount, bidInfo)
                                },
                                adUnitInfo.loadTimeoutMs,
                            )
                        }
                    }
                }
            }

            return AdEventForwarder(
                adRequestId,
                crackleInAppBid,
                sspName,
                forceNextWaterfall,
                onAdLoadCompleted,
                isAdStatusReturned,
                adUnitInfo,
                actualAdLoadStartTime,
                context,
                adsListener,
                ecpm,
                waterfallRetryCount,
                currentAttemptCount,
                maxRetry,
                isPriceFloorUpdateEnabled,
                sspSequence,
                attemptCount,
                bidInfo,
            )
        }

        /**
         * Timeout handler for one-at-a-time loads. It passes the failure on first and then counts
         * the attempt.
         */
        @Suppress("LongParameterList")
        fun dispatchLoad(
            isAdStatusReturned: AtomicBoolean,
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            adsListener: CrackleAdListener?,
            ecpm: Double,
            forceNextWaterfall: Boolean,
            onAdLoadCompleted: () -> Unit,
            waterfallRetryCount: Int,
            currentAttemptCount: Int,
            maxRetry: Int,
            crackleInAppBid: AdMetadata,
            isPriceFloorUpdateEnabled: Boolean,
            sspSequence: String,
            attemptCount: Int,
            bidInfo: BidInfo?,
        ) {
            // The flag is read before onSspFailed runs, because its getAndSet sets the flag and a
            // later read would always see true. Only a real timeout also counts the attempt in
            // loadIfReady, at price 0.0.
            val timedOut = !isAdStatusReturned.get() && !AdReturnedTracker.isAdReturned(adRequestId)
            AdWaterfallLoader.onSspFailed(isAdStatusReturned, sspName, context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, maxRetry, crackleInAppBid, isPriceFloorUpdateEnabled, sspSequence, attemptCount, bidInfo)
            if (timedOut) {
                loadIfReady(context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, maxRetry, 0.0, crackleInAppBid, isPriceFloorUpdateEnabled, sspSequence, attemptCount, bidInfo)
            }
        }

        /**
         * Timeout handler for the first entry of a parallel batch.
         */
        @Suppress("LongParameterList")
        fun loadIfNotReturned(
            adRequestId: String,
            isAdStatusReturned: AtomicBoolean,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adsListener: CrackleAdListener?,
            ecpm: Double,
            forceNextWaterfall: Boolean,
            onAdLoadCompleted: () -> Unit,
            waterfallRetryCount: Int,
            currentAttemptCount: Int,
            maxRetry: Int,
            crackleInAppBid: AdMetadata,
            isPriceFloorUpdateEnabled: Boolean,
            sspSequence: String,
            attemptCount: Int,
            bidInfo: BidInfo?,
        ) {
            // An earlier success for this request, or an earlier claim on the flag, stops the
            // timeout. Otherwise the flag is claimed and the request goes to onNoFill.
            if (AdReturnedTracker.isAdReturned(adRequestId) || isAdStatusReturned.getAndSet(true)) return
            onNoFill(context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, maxRetry, 0.0, crackleInAppBid, isPriceFloorUpdateEnabled, sspSequence, attemptCount, bidInfo)
        }

        /**
         * Reloads through startLoad with the same request id and attemptCount + 1 as the retry
         * count. forceNextWaterfall falls back to false and the completion callback to a no-op.
         */
        @Suppress("LongParameterList")
        fun retryLoad(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            adsListener: CrackleAdListener?,
            ecpm: Double,
            attemptCount: Int,
        ) {
            startLoad(context, adUnitInfo, adRequestId, adsListener, ecpm, waterfallRetryCount = attemptCount + 1)
        }

        /**
         * Ends a failed waterfall pass, in this order: in-house ad, optional reload, then the
         * completion callback.
         */
        @Suppress("LongParameterList")
        fun onNoFill(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            adsListener: CrackleAdListener?,
            ecpm: Double,
            forceNextWaterfall: Boolean,
            onAdLoadCompleted: () -> Unit,
            waterfallRetryCount: Int,
            currentAttemptCount: Int,
            maxRetry: Int,
            price: Double,
            crackleInAppBid: AdMetadata,
            isPriceFloorUpdateEnabled: Boolean,
            sspSequence: String,
            attemptCount: Int,
            bidInfo: BidInfo?,
        ) {
            // Only a pass without bidInfo tries the in-house ad. The paths from processSsp carry
            // foundBid on as bidInfo, so a failed in-house load skips this block.
            if (bidInfo == null) {
                // The in-house bid must meet the higher of ecpm and the floor. For ecpm 0.8 and
                // floor 1.2, that is 1.2.
                val foundBid = selectInHouseAd(adUnitInfo, max(ecpm, adUnitInfo.floorPrice))
                if (foundBid != null) {
                    val ssp = synchronized(Utils.sspMap) { Utils.sspMap["13"] }
                    if (ssp != null) {
                        AdWaterfallLoader.processSsp(ssp, context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, maxRetry, price, crackleInAppBid, isPriceFloorUpdateEnabled, sspSequence, attemptCount, foundBid)
                        return
                    }
                }
            }
            // A reload is scheduled only while attemptCount is 0 or 1, with the delay from
            // SdkCore.getRetryDelay(attemptCount + 1). The completion check below runs whether or
            // not one was scheduled.
            if (Utils.isRetryEnabled(adUnitInfo) && attemptCount < 2) {
                Utils.mainHandler.postDelayed(
                    { retryLoad(context, adUnitInfo, adRequestId, adsListener, ecpm, attemptCount) },
                    SdkCore.getRetryDelay(attemptCount + 1),
                )
            }
            // Forced runs report completion even when a reload has just been scheduled.
            if (forceNextWaterfall) {
                onAdLoadCompleted()
            }
        }

        /**
         * Entry point for a load. It runs the frequency-cap check, passing AppOpenLoadAction and
         * CrackleAppOpenAdLoadAction built from the same arguments, then records the request. The
         * defaults give a time-based request id, no listener, ecpm 0 and a no-op callback.
         */
        @Suppress("LongParameterList")
        fun startLoad(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = System.currentTimeMillis().toString(),
            adsListener: CrackleAdListener? = null,
            ecpm: Double = 0.0,
            forceNextWaterfall: Boolean = false,
            onAdLoadCompleted: () -> Unit = { /** No Operation **/ },
            waterfallRetryCount: Int = 0,
        ) {
            FrequencyCapper.checkFrequencyCap(
                adUnitInfo,
                null,
                adsListener,
                forceNextWaterfall,
                CrackleAppOpenAd.initialized,
                AppOpenLoadAction(context, adUnitInfo, adRequestId, adsListener, ecpm, onAdLoadCompleted, waterfallRetryCount),
                CrackleAppOpenAdLoadAction(context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount),
            )
            // Recorded on every call once checkFrequencyCap returns, whatever the check decided.
            AdStatsRecorder.recordRequest(adUnitInfo.adUnitId)
        }

        /**
         * Re-enters runWaterfall on the given object with the retry count raised by one and the
         * position unchanged.
         */
        @Suppress("LongParameterList")
        fun retryWaterfall(
            thisRun: AdWaterfallLoader,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            adsListener: CrackleAdListener?,
            ecpm: Double,
            forceNextWaterfall: Boolean,
            onAdLoadCompleted: () -> Unit,
            waterfallRetryCount: Int,
            currentAttemptCount: Int,
            crackleInAppBid: AdMetadata,
            isPriceFloorUpdateEnabled: Boolean,
            adsError: AdsError,
            maxRetry: Int,
        ) {
            thisRun.runWaterfall(context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount + 1, currentAttemptCount, crackleInAppBid, isPriceFloorUpdateEnabled, adsError, maxRetry)
        }

        /**
         * Performs the SSP load itself. Its attemptCount goes to createAd as maxRetry, and
         * retryAttemptCount goes in as attemptCount, matching the positional shift in processSsp.
         */
        @Suppress("LongParameterList")
        fun loadFromSsp(
            ssp: SSP,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            adsListener: CrackleAdListener?,
            ecpm: Double,
            forceNextWaterfall: Boolean,
            onAdLoadCompleted: () -> Unit,
            waterfallRetryCount: Int,
            currentAttemptCount: Int,
            attemptCount: Int,
            isPriceFloorUpdateEnabled: Boolean,
            sspSequence: String,
            retryAttemptCount: Int,
            bidInfo: BidInfo?,
            key: String,
            price: Double,
            crackleInAppBid: AdMetadata,
            tryFallback: Boolean,
        ) {
            // createAd always gets tryFallback = true, so this method's flag does not affect the
            // timeout. The flag only decides whether the load is recorded in FreqCapHelper below.
            val ad = createAd(
                sspName = ssp.name,
                context = context,
                adUnitInfo = adUnitInfo,
                adRequestId = adRequestId,
                adsListener = adsListener,
                ecpm = ecpm,
                forceNextWaterfall = forceNextWaterfall,
                onAdLoadCompleted = onAdLoadCompleted,
                waterfallRetryCount = waterfallRetryCount,
                currentAttemptCount = currentAttemptCount,
                maxRetry = attemptCount,
                crackleInAppBid = crackleInAppBid,
                isPriceFloorUpdateEnabled = isPriceFloorUpdateEnabled,
                sspSequence = sspSequence,
                attemptCount = retryAttemptCount,
                actualAdLoadStartTime = System.currentTimeMillis(),
                bidInfo = bidInfo,
                tryFallback = true,
            )
            val sspEventListener = SspLoadReporter(context, adUnitInfo, ssp, bidInfo)
            val pricingListener = SspPriceReporter(adUnitInfo, ssp)
            // Ad data comes from the non-null fields of bidInfo when it is present, and from the
            // in-app bid otherwise.
            ssp.loadAppOpenAd(
                context,
                key,
                ad,
                sspEventListener,
                pricingListener,
                price,
                bidInfo?.let { listOfNotNull(it.bidData, it.bidToken, it.bidPayload, it.bidMarkup, it.bidExtra, it.bidParams) } ?: crackleInAppBid.adData,
                Utils.buildRequestInfo(context, ssp, key, ecpm, sspSequence, forceNextWaterfall),
                adUnitInfo.extraConfig,
                adUnitInfo.adUnitId,
            )

            if (tryFallback) {
                FreqCapHelper.recordAdLoad(ssp.name, adUnitInfo)
            }
            // Each SSP load is counted in the stats, whether or not tryFallback was set.
            AdStatsRecorder.recordSspRequest(adUnitInfo.adUnitId, ssp.name, forceNextWaterfall)
        }

        /**
         * Counts finished attempts per request and calls onNoFill once the count reaches the
         * expected total. It then resets the counter for the next round.
         */
        @Suppress("LongParameterList", "NestedBlockDepth", "ReturnCount")
        fun loadIfReady(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            adsListener: CrackleAdListener?,
            ecpm: Double,
            forceNextWaterfall: Boolean,
            onAdLoadCompleted: () -> Unit,
            waterfallRetryCount: Int,
            currentAttemptCount: Int,
            attemptCount: Int,
            price: Double,
            crackleInAppBid: AdMetadata,
            isPriceFloorUpdateEnabled: Boolean,
            sspSequence: String,
            retryAttemptCount: Int,
            bidInfo: BidInfo?,
        ) {
            RequestCounter.increment(adRequestId)
            // One-at-a-time mode expects attemptCount attempts to finish. Parallel mode expects at
            // most parallelCount. With attemptCount 5 and parallelCount 3, the third call triggers
            // onNoFill.
            val total = when {
                adUnitInfo.parallelCount == 1 -> attemptCount
                else -> min(attemptCount, adUnitInfo.parallelCount)
            }
            // The check is for equality, so only the call that reaches the total goes on. Earlier
            // calls return after incrementing.
            if (RequestCounter.count(adRequestId) != total) return

            RequestCounter.reset(adRequestId)

            onNoFill(context, adUnitInfo, adRequestId, adsListener, ecpm, forceNextWaterfall, onAdLoadCompleted, waterfallRetryCount, currentAttemptCount, attemptCount, price, crackleInAppBid, isPriceFloorUpdateEnabled, sspSequence, retryAttemptCount, bidInfo)
        }
}
