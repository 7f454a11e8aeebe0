/*
 * Runs one rewarded-ad load across several SSPs. loadAd passes the load through the frequency-cap
 * check. dispatchAdRequest filters and orders the eligible SSPs and hands each one to the rewarded
 * helper's processSsp. This object's processSsp either fetches a bid first or calls requestSspAd,
 * which starts the SSP's load with a listener from createAdJob. Failures and timeouts go to
 * handleAdFailure, which moves to the next SSP index or to the SSP named in the ad metadata, and
 * to tryLoadSequence, which counts errors per request id. Once a round is spent, tryLoadFromSspMap
 * tries the in-house unit and may schedule a later full retry.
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
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdReturnedTracker
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.core.BidLoader
import tech.jalvalor.core_sdk.core.BidPriceCalculator
import tech.jalvalor.core_sdk.core.FreqCapHelper
import tech.jalvalor.core_sdk.core.FrequencyCapper
import tech.jalvalor.core_sdk.core.FullScreenErrorCounter
import tech.jalvalor.core_sdk.core.SspBid
import tech.jalvalor.core_sdk.core.isValid
import tech.jalvalor.core_sdk.core.resetBidForSsp
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min

object RewardedAdLoader2 {


        /**
         * Entry point for one rewarded load. retryLoadAd feeds retryCount as sspRetryCount + 1, so
         * it counts cache retries, not the poll counter of dispatchAdRequest.
         */
        fun loadAd(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = System.currentTimeMillis().toString(),
            listener: CrackleAdListener? = null,
            rewardListener: CrackleUserRewardListener? = null,
            bidPrice: Double = 0.0,
            isBidding: Boolean = false,
            onAdLoadCompleted: () -> Unit = {},
            retryCount: Int = 0
        ) {
            // The task and the action carry the same load arguments, except that only the action
            // gets isBidding. The frequency-cap check decides which of them runs, given the SDK's
            // initialized state.
            FrequencyCapper.checkFrequencyCap(
                adUnitInfo, null, listener, isBidding, CrackleRewardedAd.isSdkInitialized,
                RewardedLoadTask(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    bidPrice,
                    onAdLoadCompleted, retryCount
                ),
                RewardedAdLoadAction(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    bidPrice,
                    isBidding,
                    onAdLoadCompleted, retryCount
                )
            )

            // The request is recorded on every call, whatever the frequency-cap check decided, so
            // these stats count attempts rather than started loads.
            AdStatsRecorder.recordRequest(adUnitInfo.id)
        }

        /**
         * Starts a new load that keeps the same request id and counts one more cache retry.
         * isBidding and onAdLoadCompleted fall back to their defaults (false and a no-op), so the
         * caller's original completion callback is not carried into the retry.
         */
        fun retryLoadAd(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            bidPrice: Double,
            sspRetryCount: Int
        ) {
            loadAd(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                bidPrice,
                retryCount = sspRetryCount + 1
            )
        }

        /**
         * Picks the SSPs that can serve this ad unit and loads from them, starting at [sourceCount].
         * While no SSP is ready yet it polls again until [retryCount] reaches 20.
         */

        fun dispatchAdRequest(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            bidPrice: Double,
            isBidding: Boolean,
            onAdLoadCompleted: () -> Unit,
            retryCount: Int,
            sourceCount: Int,
            adMetadata: AdMetadata,
            autoShow: Boolean,
            error: AdsError,
            sspRetryCount: Int
        ) {
            // sspMap is shared across loads, so the eligible list is built while holding its lock.
            // The filtered list that results is then used after the lock is released.
            val sspMap = AdCacheManager.sspMap
            // An SSP stays only if all of these hold: the unit lists it, it is not the in-house
            // SSP (which only tryLoadFromSspMap reaches), it supports rewarded or bidding, it
            // passes the floor check, and it is not frequency capped.
            val eligibleSsps = synchronized(sspMap) {
                sspMap.entries
                    .filter { it.key in adUnitInfo.sspNames }
                    .filterNot { it.key == "13" }
                    .filter { it.value.isRewardedSupported() || it.value.isBidSupported() }
                    .filter {
                        // The bar for the floor check is the highest of the caller's bid, the
                        // metadata price and the unit floor. With bidPrice 1.0, metadata price 2.5
                        // and floor 1.5, it is 2.5.
                        hasFloorPriceAdUnit(
                            adUnitInfo,
                            context,
                            it.key,
                            max(
                                bidPrice,
                                max(
                                    adMetadata.price,
                                    adUnitInfo.floorPrice
                                )
                            )
                        )
                    }
                    .filterNot { FreqCapHelper.isFreqCapped(it.key, adUnitInfo) }
            }

            if (eligibleSsps.isEmpty()) {
                if (retryCount < 20) {
                    // Starting from retryCount 0, up to 20 polls run 200 ms apart, about 4 seconds
                    // in all, before the round is given up. retryRequest raises the counter on
                    // each poll.
                    AdCacheManager.handler.postDelayed(
                        {
                            retryRequest(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                rewardListener,
                                bidPrice,
                                isBidding,
                                onAdLoadCompleted,
                                retryCount,
                                sourceCount,
                                adMetadata,
                                autoShow,
                                error, sspRetryCount
                            )
                        },
                        200L
                    )
                } else {
                    // After the last poll, the round is skipped and only the in-house unit and the
                    // cache retry are tried. It passes 0 for sspsSize and sspCount because no SSP
                    // was started.
                    tryLoadFromSspMap(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        bidPrice,
                        isBidding,
                        onAdLoadCompleted,
                        sourceCount,
                        0,
                        0,
                        0.0,
                        adMetadata,
                        autoShow,
                        "", sspRetryCount, null
                    )
                }
                return
            }

            // Header-bidding step of sequential mode. It runs only when no winning metadata is
            // present yet and the load is not auto-shown. Bidders are asked for bids and the two
            // callbacks carry the load on, so this path returns without starting the waterfall.
            if (adUnitInfo.loadMode == 1 && adMetadata.name.isEmpty() && !autoShow) {
                val bidderSsps = eligibleSsps.filter { it.value.isBidSupported() }.map { it.value }
                if (bidderSsps.isNotEmpty()) {
                    val selectedSsps = BidPriceCalculator.sortSspSelection(
                        bidderSsps,
                        adUnitInfo,
                        "",
                        adMetadata,
                        bidPrice
                    )
                    // The failure callback gets the current sourceCount and metadata so it can
                    // resume the waterfall. The load callback gets the error passed into this
                    // call.
                    BidLoader.loadBids(
                        context, selectedSsps, adUnitInfo, isBidding,
                        RewardedAdFailureCallback(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            bidPrice,
                            isBidding,
                            onAdLoadCompleted,
                            retryCount,
                            sourceCount,
                            adMetadata,
                            sspRetryCount
                        ),
                        RewardedAdLoadCallback2(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            bidPrice,
                            isBidding,
                            onAdLoadCompleted,
                            retryCount,
                            sourceCount,
                            error, sspRetryCount
                        )
                    )
                    return
                }
            }

            // In sequential mode, bidders are handled by the bid step or through the metadata, so
            // only non-bidders form the waterfall. Other modes use every eligible SSP.
            val selectedSsps = if (adUnitInfo.loadMode == 1) {
                eligibleSsps.filter { !it.value.isBidSupported() }.map { it.value }
            } else {
                eligibleSsps.map { it.value }
            }

            val sortedSsps = BidPriceCalculator.sortSspSelection(
                selectedSsps,
                adUnitInfo,
                adRequestId,
                adMetadata,
                bidPrice
            )

            // These are the bidders other than the metadata winner. Here they only feed the
            // sequence string below.
            var request =
                eligibleSsps.filter { it.value.isBidSupported() && it.value.name != adMetadata.name }
                    .map { it.value }

            // The sequence string lists SSP names in load order. In sequential mode it is the
            // metadata name, then the sorted waterfall, then the other bidders: with metadata name
            // X, sorted A and B, and bidder C, it reads XABC.
            val ssps = if (adUnitInfo.loadMode == 1) {
                val builder = StringBuilder(adMetadata.name)
                sortedSsps.forEach { builder.append(it.ssp.name) }
                request.forEach { builder.append(it.name) }
                builder.toString()
            } else {
                sortedSsps.joinToString("") { it.ssp.name }
            }

            // This is the number of SSPs that can fail in the round: the waterfall, plus one for
            // the metadata SSP when a name is present. tryLoadSequence compares its error count
            // against this value.
            val sspCount =
                sortedSsps.size + if (adMetadata.name.isNotEmpty()) 1 else 0

            // sourceCount is the index of the next waterfall SSP, and each pass starts loadMode
            // SSPs from it. With 4 sorted SSPs, sourceCount 2 and loadMode 3, indexes 2, 3 and 4
            // are tried, and getOrNull drops index 4.
            if (sourceCount < sortedSsps.size) {
                for (i in sourceCount..<sourceCount + adUnitInfo.loadMode) {
                    val ssp = sortedSsps.getOrNull(i)
                    ssp?.let {
                        // The SSP's index i is passed as retryCount, and handleAdFailure later
                        // uses it to pick the next index. The SSP's own bid price becomes the
                        // floor for its load.
                        CrackleRewardedAd.rewardHelper.processSsp(
                            it.ssp,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            bidPrice,
                            isBidding,
                            onAdLoadCompleted,
                            i,
                            sortedSsps.size,
                            sspCount,
                            it.bidPrice,
                            adMetadata,
                            autoShow,
                            ssps,
                            sspRetryCount, null
                        )
                    }
                }
                return
            }

            // Once the waterfall is used up, the metadata SSP is tried at the metadata price. This
            // happens only if the metadata is valid and that SSP passed the eligibility filters
            // above.
            val adMetadataSsp = if (adMetadata.isValid()) eligibleSsps.find { it.key == adMetadata.name } else null

            if (adMetadataSsp != null) {
                CrackleRewardedAd.rewardHelper.processSsp(
                    adMetadataSsp.value,
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    bidPrice,
                    isBidding,
                    onAdLoadCompleted, sourceCount,
                    sortedSsps.size,
                    sspCount,
                    adMetadata.price,
                    adMetadata,
                    autoShow,
                    ssps,
                    sspRetryCount, null
                )
                return
            }

            // Nothing is left to try in this round, so the load falls through to the in-house unit
            // and the cache-retry check.
            tryLoadFromSspMap(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                bidPrice,
                isBidding,
                onAdLoadCompleted,
                sourceCount,
                sortedSsps.size,
                sspCount,
                0.0,
                adMetadata,
                autoShow,
                "",
                sspRetryCount, null
            )
        }


        /**
         * Called by the poll timer. It re-enters dispatchAdRequest with the poll counter raised by
         * one and every other argument, including sourceCount, unchanged.
         */
        fun retryRequest(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            bidPrice: Double,
            isBidding: Boolean,
            onAdLoadCompleted: () -> Unit,
            retryCount: Int,
            sourceCount: Int,
            adMetadata: AdMetadata,
            autoShow: Boolean,
            error: AdsError,
            sspRetryCount: Int
        ) {
            dispatchAdRequest(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                bidPrice,
                isBidding,
                onAdLoadCompleted,
                retryCount + 1,
                sourceCount,
                adMetadata,
                autoShow,
                error,
                sspRetryCount
            )
        }

        /**
         * Last step of a round. Without bid info, it first tries the in-house unit priced at the
         * higher of bidPrice and the unit floor. If no unit is chosen, or the in-house SSP is
         * absent from the map, it goes on to the cache-retry check.
         */
        fun tryLoadFromSspMap(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            bidPrice: Double,
            isBidding: Boolean,
            onAdLoadCompleted: () -> Unit,
            retryCount: Int,
            sspsSize: Int,
            sspCount: Int,
            floorPrice: Double,
            adMetadata: AdMetadata,
            autoShow: Boolean,
            sspSequence: String,
            sspRetryCount: Int,
            bidInfo: BidInfo?
        ) {
            if (bidInfo == null) {
                val crackleUnit = selectInHouseAd(
                    adUnitInfo, max(
                        bidPrice,
                        adUnitInfo.floorPrice
                    )
                )
                crackleUnit?.let {
                    val sspMap = AdCacheManager.sspMap
                    // SSP "13" serves the in-house unit
                    val crackleSSP = synchronized(sspMap) { sspMap["13"] }
                    if (crackleSSP != null) {
                        CrackleRewardedAd.rewardHelper.processSsp(
                            crackleSSP,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            bidPrice,
                            isBidding,
                            onAdLoadCompleted,
                            retryCount,
                            sspsSize,
                            sspCount,
                            floorPrice,
                            adMetadata,
                            autoShow,
                            sspSequence,
                            sspRetryCount,
                            crackleUnit
                        )
                        return
                    }
                }
            }

            // While the cache is full, a fresh load is scheduled after a delay that AdController
            // derives from the next retry number. retryLoadAd raises sspRetryCount each time, so
            // this chain stops once the count reaches 2.
            if (AdCacheManager.isCacheFull(adUnitInfo) && sspRetryCount < 2) {
                AdCacheManager.handler.postDelayed(
                    {
                        retryLoadAd(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            bidPrice,
                            sspRetryCount
                        )
                    },
                    AdController.getRetryDelay(sspRetryCount + 1)
                )
            }

            // This is reached only when the in-house path did not start a load. Bidding callers
            // are told the load is complete even if a cache retry was just scheduled.
            if (isBidding) {
                onAdLoadCompleted.invoke()
            }
        }

        /**
         * Creates the listener for one SSP load and arms its failover timer.
         *
         */

        fun createAdJob(
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            bidPrice: Double,
            isBidding: Boolean,
            onAdLoadCompleted: () -> Unit,
            retryCount: Int,
            sspsSize: Int,
            sspCount: Int,
            adMetadata: AdMetadata,
            autoShow: Boolean,
            sspSequence: String,
            sspRetryCount: Int,
            loadTime: Long,
            bidInfo: BidInfo?,
            delay: Boolean
        ): RewardedAdListenerWrapper {

            // One flag per SSP load, shared by the timers below and by the returned wrapper.
            // handleAdFailure and the parallel-mode timer claim it with getAndSet(true), so only
            // the first of them acts on this load.
            val isAdStatusReturned = AtomicBoolean(false)

            // failover timer
            if (adUnitInfo.delayMs != 0L && bidInfo == null && delay) {
                // The timer is armed only when the unit sets a nonzero delay, the load is not
                // driven by bid info, and the caller passed delay true. In sequential mode, every
                // SSP load gets its own timer.
                if (adUnitInfo.loadMode == 1) {
                    // The timer is posted to the main looper, so the failover runs on the main
                    // thread.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // This is read before handleAdFailure sets the flag. Read afterwards, it
                        // would always see the flag set, and the timeout would never be counted as
                        // an error.
                        val isPending = !AdReturnedTracker.isAdReturned(adRequestId) && !isAdStatusReturned.get()
                        // Moves on to the next SSP or the metadata SSP, unless the request already
                        // has a returned ad or this load has already answered.
                        handleAdFailure(
                            isAdStatusReturned,
                            sspName,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            bidPrice,
                            isBidding,
                            onAdLoadCompleted,
                            retryCount,
                            sspsSize,
                            sspCount,
                            adMetadata,
                            autoShow,
                            sspSequence,
                            sspRetryCount, bidInfo
                        )
                        // The timeout counts as this SSP's failure, as a failed load does.
                        if (isPending) {
                            tryLoadSequence(
                                context, adUnitInfo, adRequestId, listener, rewardListener, bidPrice,
                                isBidding, onAdLoadCompleted, retryCount, sspsSize, sspCount, 0.0,
                                adMetadata, autoShow, sspSequence, sspRetryCount, bidInfo
                            )
                        }
                    }, adUnitInfo.delayMs)

                } else if (retryCount == 0) {
                    // In other modes, only the SSP at index 0 arms a timer. Its timeout ends the
                    // round at once with the in-house fallback instead of counting a single
                    // failure.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Both checks must pass: no ad was returned for the request and this
                        // load's flag was still clear. getAndSet also claims the flag, so a later
                        // handleAdFailure call for this load returns at once.
                        if (!AdReturnedTracker.isAdReturned(adRequestId)
                            && !isAdStatusReturned.getAndSet(true)
                        ) {
                            tryLoadFromSspMap(
                                context,
                                adUnitInfo,
                                adRequestId,
                                listener,
                                rewardListener,
                                bidPrice,
                                isBidding,
                                onAdLoadCompleted,
                                retryCount,
                                sspsSize,
                                sspCount,
                                0.0,
                                adMetadata,
                                autoShow,
                                sspSequence,
                                sspRetryCount, bidInfo
                            )
                        }
                    }, adUnitInfo.delayMs)
                }
            }

            // The wrapper gets the same flag and the load start time, plus every argument needed
            // to continue the chain once the SSP reports a result.
            return RewardedAdListenerWrapper(
                adRequestId,
                adMetadata,
                sspName,
                isBidding,
                onAdLoadCompleted,
                isAdStatusReturned,
                adUnitInfo,
                loadTime,
                context,
                listener,
                rewardListener,
                bidPrice,
                retryCount,
                sspsSize,
                sspCount,
                autoShow,
                sspSequence,
                sspRetryCount, bidInfo
            )
        }

        /**
         * Main function to call the ssp library functions
         *
         */

        fun requestSspAd(
            ssp: SSP,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            bidPrice: Double,
            isBidding: Boolean,
            onAdLoadCompleted: () -> Unit,
            retryCount: Int,
            sspsSize: Int,
            sspCount: Int,
            autoShow: Boolean,
            ssps: String,
            sspRetryCount: Int, bidInfo: BidInfo?, adUnitId: String,
            floorPrice: Double,
            adMetadata: AdMetadata,
            isFreshAdCached: Boolean
        ) {
            // delay is true here, so createAdJob may arm a failover timer. The current time is
            // recorded as the load start.
            val adListener = createAdJob(
                ssp.name, context, adUnitInfo, adRequestId, listener, rewardListener,
                bidPrice, isBidding, onAdLoadCompleted, retryCount, sspsSize, sspCount,
                adMetadata, autoShow, ssps, sspRetryCount, System.currentTimeMillis(), bidInfo, true
            )

            val adLoadReporter =
                SspLoadReporter2(context, adUnitInfo, ssp, bidInfo)
            val bidReporter =
                SspBidReporter(adUnitInfo, ssp)

            // With bid info, the SSP gets the bid fields as a list in a fixed order. listOfNotNull
            // drops missing fields, so the list length depends on what the bid carried. Without
            // bid info, the metadata payload is used.
            val payload: Any = if (bidInfo != null) {
                listOfNotNull(bidInfo.d, bidInfo.e, bidInfo.f, bidInfo.l, bidInfo.m, bidInfo.n)
            } else {
                adMetadata.payload
            }

            // Only SSPs with FSN support get an id looked up here; the others get an empty value.
            val fsnId = if (ssp.isFSNSupported()) {
                getAdUnitId(
                    adUnitInfo,
                    context,
                    ssp.name,
                    floorPrice,
                    isInAppBiddingSSP = true
                )
            } else ""

            // adUnitId is the id processSsp chose, and it may come from the bid info. The load is
            // started before the frequency cap and the stats are recorded.
            ssp.loadRewardedAd(
                context,
                adUnitId,
                adListener,
                adLoadReporter,
                bidReporter,
                floorPrice,
                payload,
                getAdUnitId(
                    adUnitInfo,
                    context,
                    ssp.name,
                    floorPrice,
                    isInAppBiddingSSP = true
                ),
                AdCacheManager.buildRequestBundle(
                    context,
                    ssp,
                    adUnitId,
                    bidPrice,
                    ssps,
                    isBidding
                ),
                adUnitInfo.extras, fsnId, adUnitInfo.id,
            )

            // processSsp sets isFreshAdCached only for SSPs without bid support, so only their
            // loads count toward the frequency cap.
            if (isFreshAdCached) FreqCapHelper.recordAdLoad(ssp.name, adUnitInfo)

            // Stats are kept per unit and per SSP, with the bidding flag recorded alongside.
            AdStatsRecorder.recordSspRequest(adUnitInfo.id, ssp.name, isBidding)
        }

        /**
         * Loads from one SSP: bidders outside sequential mode fetch a bid first,
         * the rest request the ad directly or fall back when no ad unit id is available.
         */

        fun processSsp(
            ssp: SSP,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            bidPrice: Double,
            isBidding: Boolean,
            onAdLoadCompleted: () -> Unit,
            retryCount: Int,
            sspsSize: Int,
            sspCount: Int,
            floorPrice: Double,
            adMetadata: AdMetadata,
            autoShow: Boolean,
            sspSequence: String,
            sspRetryCount: Int, bidInfo: BidInfo?
        ) {
            // In sequential mode, a bidder loads with the ad unit id carried in the metadata.
            // Every other case looks up an id for this SSP at the given floor.
            val adUnitId = if (ssp.isBidSupported() && adUnitInfo.loadMode == 1) {
                adMetadata.adUnitId
            } else {
                getAdUnitId(
                    adUnitInfo,
                    context,
                    ssp.name,
                    floorPrice
                )
            }

            // A load can go ahead with either an ad unit id or bid info. When bid info is present,
            // its own id is preferred below.
            if (adUnitId.isNotEmpty() || bidInfo != null) {
                // Outside sequential mode, a bidder first fetches its own bid at floorPrice. The
                // two callbacks then continue with the load or with the error path, so nothing
                // more runs here.
                if (ssp.isBidSupported() && adUnitInfo.loadMode != 1) {
                    BidLoader.loadBids(
                        context, listOf(SspBid(ssp, floorPrice)), adUnitInfo, isBidding,
                        RewardedInterstitialErrorAction(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            bidPrice,
                            isBidding,
                            onAdLoadCompleted,
                            retryCount,
                            sspsSize,
                            sspCount,
                            floorPrice,
                            adMetadata,
                            autoShow,
                            sspSequence,
                            sspRetryCount, bidInfo
                        ),
                        SspLoadCallback(
                            ssp,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            bidPrice,
                            isBidding,
                            onAdLoadCompleted,
                            retryCount,
                            sspsSize,
                            sspCount,
                            autoShow,
                            sspSequence,
                            sspRetryCount, bidInfo
                        )
                    )
                    return
                }
                // The last argument marks the load as counting toward the frequency cap only when
                // the SSP does not support bidding.
                requestSspAd(
                    ssp,
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    bidPrice,
                    isBidding,
                    onAdLoadCompleted,
                    retryCount,
                    sspsSize,
                    sspCount,
                    autoShow,
                    sspSequence,
                    sspRetryCount, bidInfo, bidInfo?.c ?: adUnitId,
                    floorPrice,
                    adMetadata,
                    !ssp.isBidSupported()
                )
                return
            }

            // No id and no bid info. In sequential mode, the miss goes to handleAdFailure with a
            // fresh flag, so only a returned ad for the request can stop it from moving on. In
            // every mode, the miss is then counted as one error.
            if (adUnitInfo.loadMode == 1) {
                handleAdFailure(
                    AtomicBoolean(false),
                    ssp.name,
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    bidPrice,
                    isBidding,
                    onAdLoadCompleted,
                    retryCount,
                    sspsSize,
                    sspCount,
                    adMetadata,
                    autoShow,
                    sspSequence,
                    sspRetryCount, bidInfo
                )
            }
            // tryLoadSequence counts this miss, and it ends the round if the miss was the last one
            // the round allows.
            tryLoadSequence(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                bidPrice,
                isBidding,
                onAdLoadCompleted,
                retryCount,
                sspsSize,
                sspCount,
                floorPrice,
                adMetadata,
                autoShow,
                sspSequence,
                sspRetryCount, bidInfo
            )
        }

        /**
         * Failover function to retry ad loads
         *
         */

        fun handleAdFailure(
            isAdStatusReturned: AtomicBoolean,
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            bidPrice: Double,
            isBidding: Boolean,
            onAdLoadCompleted: () -> Unit,
            retryCount: Int,
            sspsSize: Int,
            sspCount: Int,
            adMetadata: AdMetadata,
            autoShow: Boolean,
            sspSequence: String,
            sspRetryCount: Int, bidInfo: BidInfo?
        ) {
            // Returns if an ad was already returned for this request or this load's failure was
            // already handled. getAndSet checks and claims the flag in a single step.
            if (AdReturnedTracker.isAdReturned(adRequestId) || isAdStatusReturned.getAndSet(true)) return

            // A bidding load whose metadata names a different SSP jumps straight to that SSP at
            // the metadata price, with bidding kept on. If that SSP is not in the map, nothing
            // more happens, because the other branches are skipped.
            if (isBidding && adMetadata.isValid() && adMetadata.name != sspName) {

                val sspMap = AdCacheManager.sspMap
                val nextSsp = synchronized(sspMap) { sspMap[adMetadata.name] }

                if (nextSsp != null) {
                    CrackleRewardedAd.rewardHelper.processSsp(
                        nextSsp,
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        bidPrice,
                        true,
                        onAdLoadCompleted,
                        retryCount,
                        sspsSize,
                        sspCount,
                        adMetadata.price,
                        adMetadata,
                        autoShow,
                        sspSequence,
                        sspRetryCount, bidInfo
                    )
                    return
                }

            } else if (retryCount < sspsSize - 1) {
                // retryCount is the failed SSP's index, so the next pass starts at retryCount + 1.
                // The poll counter is reset and the failed SSP's bid is cleared from the metadata.
                // With 3 sorted SSPs, failures at index 0 and 1 move on, but a failure at index 2
                // does not.
                dispatchAdRequest(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    bidPrice,
                    isBidding,
                    onAdLoadCompleted,
                    0,
                    retryCount + 1,
                    adMetadata.resetBidForSsp(
                        sspName
                    ),
                    autoShow,
                    AdErrors.internalError,
                    sspRetryCount
                )
                return
            } else if (adMetadata.isValid() && adMetadata.name != sspName) {

                // After the last waterfall SSP, the metadata SSP is tried at its price, but only
                // if it differs from the SSP that just failed.
                val sspMap = AdCacheManager.sspMap
                val nextSsp = synchronized(sspMap) { sspMap[adMetadata.name] }

                if (nextSsp != null) {
                    CrackleRewardedAd.rewardHelper.processSsp(
                        nextSsp,
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        bidPrice,
                        isBidding,
                        onAdLoadCompleted,
                        retryCount,
                        sspsSize,
                        sspCount,
                        adMetadata.price,
                        adMetadata,
                        autoShow,
                        sspSequence,
                        sspRetryCount, bidInfo
                    )
                    return
                }

            }
        }

        /**
         * Counts a failed SSP load and falls back once every SSP of the round has failed.
         *
         */

        fun tryLoadSequence(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            bidPrice: Double,
            isBidding: Boolean,
            onAdLoadCompleted: () -> Unit,
            retryCount: Int,
            sspsSize: Int,
            sspCount: Int,
            floorPrice: Double,
            adMetadata: AdMetadata,
            autoShow: Boolean,
            sspSequence: String,
            sspRetryCount: Int, bidInfo: BidInfo?
        ) {
            // Each failed SSP load calls this, so the count for the request id grows across the
            // round.
            FullScreenErrorCounter.incrementErrorCount(adRequestId)
            // Sequential mode waits for all sspCount SSPs of the round to fail. Other modes wait
            // for as many as were started at once, capped by sspCount. With loadMode 3 and
            // sspCount 5, maxErrors is 3; with loadMode 1, it is 5.
            val maxErrors = when (adUnitInfo.loadMode) {
                1 -> sspCount
                else -> min(
                    sspCount,
                    adUnitInfo.loadMode
                )
            }
            // The check is for equality, so the fallback runs once, when the count first reaches
            // maxErrors.
            if (FullScreenErrorCounter.getErrorCount(adRequestId) == maxErrors) {
                // Removing the counter lets a later round for the same request id start counting
                // from zero again.
                FullScreenErrorCounter.removeErrorCount(adRequestId)
                tryLoadFromSspMap(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    bidPrice,
                    isBidding,
                    onAdLoadCompleted,
                    retryCount,
                    sspsSize,
                    sspCount,
                    floorPrice,
                    adMetadata,
                    autoShow,
                    sspSequence,
                    sspRetryCount, bidInfo
                )
            }
        }
}
