/*
 * Runs the rewarded-interstitial ad waterfall. A request first passes a frequency-cap check. Then
 * loadNextSspGroup filters the allowed SSPs, sorts them by price and loads them one group at a
 * time through loadWithSsp and loadSspAd, which give each network a listener built by
 * createAdRequest. Failures and timeouts come back through tryLoadSsp, which moves on to the next
 * sorted index, switches to the in-app bid's SSP, or stops. loadSspIfTierMatches counts failures
 * per request id; when a whole tier has failed, loadFromSspCache tries an in-house ad, posts a
 * delayed restart of the whole flow and signals completion. Shared state lives in
 * AdReturnedTracker, in a per-SSP AtomicBoolean handed to each listener, and in
 * AdCacheManager.sspMap, which every read here takes under its own monitor. All context travels as
 * arguments, and inside a group attempt means the SSP's sorted index while retryCount means the
 * list size.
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

/**
 * Holds no fields of its own. Several steps re-enter through
 * CrackleRewardedInterstitialAd.sharedLock rather than calling this object directly.
 */
internal object RewardedAdLoader {
        /**
         * Entry point for one rewarded request. The default request id is the current epoch
         * milliseconds as text, and attempt starts at 0. Both lambdas are built from this call's
         * arguments, so whichever one the cap check invokes has the full request context.
         */
        fun loadRewardedAd(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = System.currentTimeMillis().toString(),
            listener: CrackleAdListener? = null,
            rewardListener: CrackleUserRewardListener? = null,
            price: Double = 0.0,
            useFallback: Boolean = false,
            onAdLoadCompleted: () -> Unit = {},
            attempt: Int = 0
        ) {
            // The second argument is passed as null. The check is also told whether
            // CrackleRewardedInterstitialAd has been initialized.
            FrequencyCapper.checkFrequencyCap(
                adUnitInfo,
                null,
                listener,
                useFallback,
                CrackleRewardedInterstitialAd.initialized,
                RewardedErrorLambda(context, adUnitInfo, adRequestId, listener, rewardListener, price, onAdLoadCompleted, attempt),
                RewardedInterstitialErrorLambda(context, adUnitInfo, adRequestId, listener, rewardListener, price, useFallback, onAdLoadCompleted, attempt)
            )

            // Runs after the cap check returns, whatever it decided, so every call to
            // loadRewardedAd counts as one request for the unit, including the restarts made by
            // retryLoadAd.
            AdStatsRecorder.recordRequest(
                adUnitInfo.unitId
            )
        }

        /**
         * Builds the listener for one SSP load. For SSP loads that have a configured delay and no
         * server bid, it also arms a main-looper timer. The AtomicBoolean created here is shared
         * by that timer and the returned listener. timeoutLoad and loadIfNotReturned claim it
         * through getAndSet, so a timer that fires after the flag has been set does nothing.
         */
        internal fun createAdRequest(
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            price: Double,
            useFallback: Boolean,
            onAdLoadCompleted: () -> Unit,
            attempt: Int,
            retryCount: Int,
            waterfallIndex: Int,
            crackleInAppBid: AdMetadata,
            isBidding: Boolean,
            sspSequence: String,
            sspIndex: Int,
            startTime: Long,
            bid: BidInfo?,
            isFromSspLoad: Boolean
        ): RewardedInterstitialListener {
            val isAdStatusReturned = AtomicBoolean(false)

            // Set timeout for ad loading if a load delay is configured
            if (adUnitInfo.delayMs != 0L && bid == null && isFromSspLoad) {
                // loadNextSspGroup passes each SSP's sorted index as attempt. So in multi-SSP mode
                // only the SSP at index 0 arms the group timer, while in single-SSP mode every SSP
                // load gets its own timer.
                if (adUnitInfo.sspsPerRequest == 1) {
                    // If sspsPerRequest is 1, set timeout for all SSPs
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Fires after delayMs whether or not the SSP has answered; timeoutLoad
                        // checks the returned state itself.
                        timeoutLoad(
                            isAdStatusReturned,
                            sspName,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            price,
                            useFallback,
                            onAdLoadCompleted,
                            attempt,
                            retryCount,
                            waterfallIndex,
                            crackleInAppBid,
                            isBidding,
                            sspSequence,
                            sspIndex,
                            bid
                        )
                    }, adUnitInfo.delayMs)
                } else if (attempt == 0) {
                    // If sspsPerRequest is not 1, set timeout only for the first ad load request cycle
                    Handler(Looper.getMainLooper()).postDelayed({
                        // After delayMs, skips the rest of the group and its failure counting,
                        // unless the request or this SSP's flag has already been resolved.
                        loadIfNotReturned(
                            adRequestId,
                            isAdStatusReturned,
                            context,
                            adUnitInfo,
                            listener,
                            rewardListener,
                            price,
                            useFallback,
                            onAdLoadCompleted,
                            attempt,
                            retryCount,
                            waterfallIndex,
                            crackleInAppBid,
                            isBidding,
                            sspSequence,
                            sspIndex,
                            bid
                        )
                    }, adUnitInfo.delayMs)
                }
            }
            // The local name shadows the parameter only after its initializer runs, so the app's
            // CrackleAdListener goes into the constructor. The new listener is the network object
            // that loadSspAd hands to the SSP.
            val listener =
                RewardedInterstitialListener(
                    adRequestId,
                    crackleInAppBid,
                    sspName,
                    useFallback,
                    onAdLoadCompleted,
                    isAdStatusReturned,
                    adUnitInfo,
                    startTime,
                    context,
                    listener,
                    rewardListener,
                    price,
                    attempt,
                    retryCount,
                    waterfallIndex,
                    isBidding,
                    sspSequence,
                    sspIndex,
                    bid
                )
            return listener
        }

        /**
         * Timer body for single-SSP mode: it treats an unanswered SSP as failed.
         */
        private fun timeoutLoad(
            isAdStatusReturned: AtomicBoolean,
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            price: Double,
            useFallback: Boolean,
            onAdLoadCompleted: () -> Unit,
            attempt: Int,
            retryCount: Int,
            waterfallIndex: Int,
            crackleInAppBid: AdMetadata,
            isBidding: Boolean,
            sspSequence: String,
            sspIndex: Int,
            bid: BidInfo?
        ) {
            // Must be read before tryLoadSsp runs. tryLoadSsp either finds the request already
            // returned or sets isAdStatusReturned, so a read taken afterwards would always show
            // not pending, and the timeout would never be counted.
            val isPending = !AdReturnedTracker.isAdReturned(adRequestId) && !isAdStatusReturned.get()
            // tryLoadSsp returns at once if the request was already returned or this flag was
            // already claimed. Otherwise it advances the waterfall or switches to the in-app bid.
            CrackleRewardedInterstitialAd.sharedLock.tryLoadSsp(
                isAdStatusReturned,
                sspName,
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                price,
                useFallback,
                onAdLoadCompleted,
                attempt,
                retryCount,
                waterfallIndex,
                crackleInAppBid,
                isBidding,
                sspSequence,
                sspIndex,
                bid
            )
            // A timeout counts as this SSP's failure, as a failed load does.
            if (isPending) {
                // Counts the timeout with bidPrice 0.0. Example: a tier of size 4 with three
                // earlier failures reaches 4 here and falls through to loadFromSspCache.
                loadSspIfTierMatches(
                    context, adUnitInfo, adRequestId, listener, rewardListener, price, useFallback,
                    onAdLoadCompleted, attempt, retryCount, waterfallIndex, 0.0, crackleInAppBid,
                    isBidding, sspSequence, sspIndex, bid
                )
            }
        }

        /**
         * Timer body for multi-SSP mode, armed only for the load with attempt 0.
         */
        private fun loadIfNotReturned(
            adRequestId: String,
            isAdStatusReturned: AtomicBoolean,
            context: Context,
            adUnitInfo: AdUnitInfo,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            price: Double,
            useFallback: Boolean,
            onAdLoadCompleted: () -> Unit,
            attempt: Int,
            retryCount: Int,
            waterfallIndex: Int,
            crackleInAppBid: AdMetadata,
            isBidding: Boolean,
            sspSequence: String,
            sspIndex: Int,
            bid: BidInfo?
        ) {
            // getAndSet both tests the flag and claims it. If the flag was already set, nothing
            // runs; if this call sets it, any later check on the same flag stops.
            if (AdReturnedTracker.isAdReturned(adRequestId) || isAdStatusReturned.getAndSet(true)) return // Already returned, so return

            // Goes straight to the in-house and retry path with bidPrice 0.0, without waiting for
            // the other SSPs in the group.
            loadFromSspCache(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                price,
                useFallback,
                onAdLoadCompleted,
                attempt,
                retryCount,
                waterfallIndex,
                0.0,
                crackleInAppBid,
                isBidding,
                sspSequence,
                sspIndex,
                bid
            )
        }

        /**
         * Issues the actual network load for one SSP and records stats for it.
         */
        fun loadSspAd(
            ssp: SSP,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            price: Double,
            useFallback: Boolean,
            onAdLoadCompleted: () -> Unit,
            attempt: Int,
            retryCount: Int,
            waterfallIndex: Int,
            isBidding: Boolean,
            sspSequence: String,
            sspIndex: Int,
            bid: BidInfo?,
            bidToken: String,
            bidPrice: Double,
            crackleInAppBid: AdMetadata,
            shouldRecordFrequency: Boolean
        ) {
            // The start time is taken immediately before the SSP call, and isFromSspLoad is true,
            // so the timeout in createAdRequest can be armed for this load.
            val network = createAdRequest(
                ssp.name,
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                price,
                useFallback,
                onAdLoadCompleted,
                attempt,
                retryCount,
                waterfallIndex,
                crackleInAppBid,
                isBidding,
                sspSequence,
                sspIndex,
                System.currentTimeMillis(),
                bid,
                isFromSspLoad = true
            )
            // Both the cache action and the price callback are bound to this SSP; the cache action
            // also receives the server bid, which may be null.
            val adCacheAction = SspCacheAction(context, adUnitInfo, ssp, bid)
            val priceReportCallback = SspPriceReportCallback(adUnitInfo, ssp)
            // Payload from the bid's keys, else from the in-app bid
            val payload = bid?.let { bidInfo ->
                listOf(
                    bidInfo.sspKey1, bidInfo.sspKey2, bidInfo.sspKey3,
                    bidInfo.sspKey4, bidInfo.sspKey5, bidInfo.sspKey6
                )
            } ?: crackleInAppBid.payload

            // getAdUnitId is called with isInAppBiddingSSP = true. The same call is repeated for
            // the argument after extras only when the SSP reports isFSNSupported; otherwise an
            // empty string is sent. The request bundle uses the caller's price, not bidPrice.
            ssp.loadRewardedInterstitialAd(
                context,
                bidToken,
                network,
                adCacheAction,
                priceReportCallback,
                bidPrice,
                payload,
                getAdUnitId(adUnitInfo, context, ssp.name, bidPrice, isInAppBiddingSSP = true),
                AdCacheManager.buildRequestBundle(
                    context,
                    ssp,
                    bidToken,
                    price,
                    sspSequence,
                    useFallback
                ),
                adUnitInfo.extras,
                if (ssp.isFSNSupported()) {
                    getAdUnitId(adUnitInfo, context, ssp.name, bidPrice, isInAppBiddingSSP = true)
                } else {
                    ""
                },
                adUnitInfo.unitId
            )
            // loadWithSsp sets this from !ssp.isBidSupported(), so bid-capable SSPs add no
            // frequency record on this path.
            if (shouldRecordFrequency) {
                FreqCapHelper.recordAdLoad(ssp.name, adUnitInfo)
            }
            // Recorded right after the SSP call is issued, before any result is known. The record
            // includes the fallback flag.
            AdStatsRecorder.recordSspRequest(
                adUnitInfo.unitId,
                ssp.name,
                useFallback
            )
        }

        /**
         * Restarts the whole flow through loadRewardedAd with attempt + 1. useFallback and
         * onAdLoadCompleted are not forwarded, so the restarted request runs with false and an
         * empty callback.
         */
        fun retryLoadAd(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            price: Double,
            attempt: Int
        ) {
            loadRewardedAd(context, adUnitInfo, adRequestId, listener, rewardListener, price, attempt = attempt + 1)
        }

        /**
         * Records one failure for adRequestId and moves on only after the whole tier has failed.
         */
        internal fun loadSspIfTierMatches(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            price: Double,
            useFallback: Boolean,
            onAdLoadCompleted: () -> Unit,
            attempt: Int,
            retryCount: Int,
            waterfallIndex: Int,
            bidPrice: Double,
            crackleInAppBid: AdMetadata,
            isBidding: Boolean,
            sspSequence: String,
            sspIndex: Int,
            bid: BidInfo?
        ) {
            FullScreenErrorCounter.incrementErrorCount(adRequestId)
            // In multi-SSP mode the tier is capped at sspsPerRequest. Example: sspsPerRequest 3
            // with waterfallIndex 5 gives 3. In single-SSP mode it is the full waterfallIndex,
            // e.g. 4 sorted SSPs plus an in-app bid give 5.
            val expectedWaterfall = if (adUnitInfo.sspsPerRequest == 1)
                waterfallIndex
            else
                min(waterfallIndex, adUnitInfo.sspsPerRequest)
            // The test is equality, so only the failure that brings the count exactly to the tier
            // size moves on. The counter is removed before loadFromSspCache runs.
            if (FullScreenErrorCounter.getErrorCount(adRequestId) == expectedWaterfall) {
                FullScreenErrorCounter.removeErrorCount(adRequestId)
                loadFromSspCache(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    price,
                    useFallback,
                    onAdLoadCompleted,
                    attempt,
                    retryCount,
                    waterfallIndex,
                    bidPrice,
                    crackleInAppBid,
                    isBidding,
                    sspSequence,
                    sspIndex,
                    bid
                )
            }
        }

        /**
         * Final step of a waterfall pass: try an in-house ad, otherwise maybe post a delayed
         * restart, then signal completion for fallback requests.
         */
        internal fun loadFromSspCache(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            price: Double,
            useFallback: Boolean,
            onAdLoadCompleted: () -> Unit,
            attempt: Int,
            retryCount: Int,
            waterfallIndex: Int,
            bidPrice: Double,
            crackleInAppBid: AdMetadata,
            isBidding: Boolean,
            sspSequence: String,
            sspIndex: Int,
            bid: BidInfo?
        ) {
            // An in-house ad is tried only when no server bid is attached. The floor used is the
            // larger of the caller price and the unit floor, e.g. price 0.5 with floor 1.2 asks
            // for 1.2.
            if (bid == null) {
                selectInHouseAd(
                    adUnitInfo,
                    max(price, adUnitInfo.floorPrice)
                )?.let { bidInfo ->
                    val ssp: SSP? = synchronized(AdCacheManager.sspMap) {
                        // This key is excluded from the regular candidate list in
                        // loadNextSspGroup.
                        AdCacheManager.sspMap["13"]
                    }
                    if (ssp != null) {
                        // The in-house bid is passed as bid, so loadWithSsp loads even with an
                        // empty ad unit id. The return skips the restart and completion steps
                        // below.
                        CrackleRewardedInterstitialAd.sharedLock.loadWithSsp(
                            ssp,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            price,
                            useFallback,
                            onAdLoadCompleted,
                            attempt,
                            retryCount,
                            waterfallIndex,
                            bidPrice,
                            crackleInAppBid,
                            isBidding,
                            sspSequence,
                            sspIndex,
                            bidInfo
                        )
                        return
                    }
                }
            }
            // A restart is posted only when sspIndex is 0 or 1, after
            // AdController.getRetryDelay(sspIndex + 1). sspIndex is passed as the attempt, so
            // sspIndex 1 restarts the flow at attempt 2.
            if (AdCacheManager.isCacheFull(adUnitInfo) && sspIndex < 2) {
                AdCacheManager.handler.postDelayed({
                    retryLoadAd(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        price,
                        sspIndex
                    )
                }, AdController.getRetryDelay(sspIndex + 1))
            }
            // Fires only for fallback requests. It runs right after any restart is posted, not
            // once that restart completes.
            if (useFallback) onAdLoadCompleted()
        }

        /**
         * Delayed continuation posted by scheduleTask. Raising attempt by one moves the
         * empty-candidates branch of loadNextSspGroup toward its limit of 20.
         */
        private fun continueAfterError(
            loader: RewardedAdLoader,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            listener: CrackleAdListener?,
            rewardListener: CrackleUserRewardListener?,
            price: Double,
            useFallback: Boolean,
            onAdLoadCompleted: () -> Unit,
            attempt: Int,
            retryCount: Int,
            crackleInAppBid: AdMetadata,
            isBidding: Boolean,
            adsError: AdsError,
            sspIndex: Int
        ) {
            loader.loadNextSspGroup(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                price,
                useFallback,
                onAdLoadCompleted,
                attempt + 1,
                retryCount,
                crackleInAppBid,
                isBidding,
                adsError,
                sspIndex
            )
        }

    /**
     * Chooses the candidate SSPs and starts either an auction or the next waterfall group.
     */
    fun loadNextSspGroup(
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        price: Double,
        useFallback: Boolean,
        onAdLoadCompleted: () -> Unit,
        attempt: Int,
        retryCount: Int,
        crackleInAppBid: AdMetadata,
        isBidding: Boolean,
        adsError: AdsError,
        sspIndex: Int,
    ) {
        // Use synchronized block to prevent concurrent modifications to sspMap
        val filteredSsps = synchronized(AdCacheManager.sspMap) {
            // Every filter, including the floor-price and frequency-cap checks, runs while holding
            // the sspMap monitor. The floor is the highest of the caller price, the in-app bid
            // price and the unit floor: 0.4, 0.9 and 0.6 give 0.9.
            AdCacheManager.sspMap.entries.filter { ssp ->
                adUnitInfo.allowedSspNames.contains(ssp.key) && ssp.key != "13"
            }.filter { ssp ->
                ssp.value.isRewardedInterstitialSupported() || ssp.value.isBidSupported()
            }.filter { ssp ->
                hasFloorPriceAdUnit(
                    adUnitInfo,
                    context,
                    ssp.key,
                    max(
                        price,
                        max(crackleInAppBid.price, adUnitInfo.floorPrice)
                    )
                )
            }.filter { ssp ->
                // Check frequency capping
                val isCapped = FreqCapHelper.isFreqCapped(ssp.key, adUnitInfo)
                !isCapped
            }.ifEmpty {
                // An empty result becomes null, which sends control to the delayed rescan branch
                // below.
                null
            }
        }
        if (filteredSsps != null) {
            // When this runs, the waterfall does not start here. Only bid-capable candidates go to
            // BidLoader, and the request continues from its callbacks.
            if (adUnitInfo.sspsPerRequest == 1 && crackleInAppBid.name.isEmpty() && !isBidding) {
                // Run the bid SSPs first when there is no in-app bid yet
                val bidSsps = filteredSsps.filter { it.value.isBidSupported() }.map { it.value }.toMutableList()
                // If no candidate supports bidding, this block is skipped and the plain waterfall
                // below runs instead.
                if (bidSsps.isNotEmpty()) {
                    // Sorted with an empty request id, whereas the waterfall sort below passes the
                    // real one.
                    val sortedBidSsps = BidPriceCalculator.sortSspSelection(
                        cb = crackleInAppBid,
                        adUnitInfo = adUnitInfo,
                        minBid = price,
                        ssps = bidSsps,
                        adRequestId = "",
                    )
                    // RewardedFailureHandler receives the in-app bid, and
                    // RewardedInterstitialRewardAction receives adsError. Both receive the price,
                    // attempt, retryCount and sspIndex.
                    BidLoader.loadBids(
                        context,
                        sortedBidSsps,
                        adUnitInfo,
                        useFallback,
                        RewardedFailureHandler(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            price,
                            useFallback,
                            onAdLoadCompleted,
                            attempt,
                            retryCount,
                            crackleInAppBid,
                            sspIndex
                        ),
                        RewardedInterstitialRewardAction(
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            price,
                            useFallback,
                            onAdLoadCompleted,
                            attempt,
                            retryCount,
                            adsError,
                            sspIndex
                        )
                    )
                    // Leaves without touching retryCount or the error counter; nothing further
                    // happens in this call.
                    return
                }
            }
            // Load all SSPs, or only non-bid SSPs if sspsPerRequest == 1
            val sortedSsps = BidPriceCalculator.sortSspSelection(
                cb = crackleInAppBid,
                adUnitInfo = adUnitInfo,
                minBid = price,
                ssps = if (adUnitInfo.sspsPerRequest == 1) {
                    // Filter out bid SSPs when sspsPerRequest == 1
                    filteredSsps.filter { !it.value.isBidSupported() }.map { it.value }.toMutableList()
                } else {
                    // Keep all SSPs when sspsPerRequest != 1
                    filteredSsps.map { it.value }.toMutableList()
                },
                adRequestId = adRequestId,
            )
            // Bid-capable candidates other than the in-app bid's own SSP. They are used only in
            // the sequence string.
            val otherBidSsps =
                filteredSsps.filter { it.value.isBidSupported() && it.value.name != crackleInAppBid.name }
                    .map { it.value }.toMutableList()
            // Names are joined with no separator. In single-SSP mode the string starts with the
            // in-app bid name and also lists bidders left out of the sorted list: in-app A, sorted
            // B and C, other bidder D give "ABCD". In multi-SSP mode it is the sorted names alone.
            val allBidSsps = if (adUnitInfo.sspsPerRequest == 1) {
                buildString {
                    append(crackleInAppBid.name)
                    for (bidSsp in sortedSsps) {
                        append(bidSsp.ssp.name)
                    }
                    for (ssp in otherBidSsps) {
                        append(ssp.name)
                    }
                }
            } else {
                sortedSsps.joinToString("") { it.ssp.name }
            }
            // This is the tier size that loadSspIfTierMatches uses: the sorted candidates plus one
            // slot when the in-app bid has a name, e.g. 3 + 1 = 4.
            val waterfallIndex = sortedSsps.size + if (crackleInAppBid.name.isNotEmpty()) 1 else 0

            // retryCount is the sorted index where this group starts. Once it reaches the list
            // size, the waterfall is exhausted, and the in-app bid or the cache path comes next.
            if (retryCount < sortedSsps.size) {
                val end = retryCount + adUnitInfo.sspsPerRequest

                // Loads up to sspsPerRequest consecutive entries, and getOrNull skips indices past
                // the end. Example: size 5, start 4 and three per request load only index 4.
                for (i in retryCount until end) {
                    sortedSsps.getOrNull(i)?.let {
                        // Each load gets its own index as attempt and the list size as retryCount.
                        // tryLoadSsp compares the two, so a failure at index 2 of 5 continues at
                        // index 3.
                        CrackleRewardedInterstitialAd.sharedLock.loadWithSsp(
                            it.ssp,
                            context,
                            adUnitInfo,
                            adRequestId,
                            listener,
                            rewardListener,
                            price,
                            useFallback,
                            onAdLoadCompleted,
                            i,
                            sortedSsps.size,
                            waterfallIndex,
                            it.bidPrice,
                            crackleInAppBid,
                            isBidding,
                            allBidSsps, sspIndex,
                            null
                        )
                    }
                }
            } else if (crackleInAppBid.isValid()) {
                // Finally, try the in-app bid if present and valid
                val adMetadataSspEntry = filteredSsps.find { it.key == crackleInAppBid.name }
                // The in-app bid's SSP must also have passed the filters above; if it was filtered
                // out, the cache path runs instead.
                if (adMetadataSspEntry != null) {
                    CrackleRewardedInterstitialAd.sharedLock.loadWithSsp(
                        adMetadataSspEntry.value,
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        price,
                        useFallback,
                        onAdLoadCompleted,
                        retryCount,
                        sortedSsps.size,
                        waterfallIndex,
                        crackleInAppBid.price,
                        crackleInAppBid,
                        isBidding,
                        allBidSsps, sspIndex,
                        null
                    )
                } else {
                    loadFromSspCache(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        price,
                        useFallback,
                        onAdLoadCompleted,
                        retryCount,
                        sortedSsps.size,
                        waterfallIndex,
                        0.0,
                        crackleInAppBid,
                        isBidding,
                        "",
                        sspIndex,
                        null
                    )
                }
            } else {
                // No valid in-app bid is left, so the pass ends in the cache path with an empty
                // sequence and no server bid.
                loadFromSspCache(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    price,
                    useFallback,
                    onAdLoadCompleted,
                    retryCount,
                    sortedSsps.size,
                    waterfallIndex,
                    0.0,
                    crackleInAppBid,
                    isBidding,
                    "",
                    sspIndex,
                    null
                )
            }
        } else {
            // No candidate passed the filters. A rescan is posted every 200 ms while attempt is
            // below 20, which gives up to 20 delayed rescans from attempt 0; after that the cache
            // path runs.
            if (attempt < 20) {
                scheduleTask(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    price,
                    useFallback,
                    onAdLoadCompleted,
                    attempt,
                    retryCount,
                    crackleInAppBid,
                    isBidding,
                    adsError,
                    sspIndex
                )
            } else {
                // Both retryCount and waterfallIndex are passed as 0 here.
                loadFromSspCache(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    price,
                    useFallback,
                    onAdLoadCompleted,
                    retryCount,
                    0,
                    0,
                    0.0,
                    crackleInAppBid,
                    isBidding,
                    "",
                    sspIndex,
                    null
                )
            }
        }
    }

    /**
     * Posts continueAfterError on AdCacheManager.handler with a 200 ms delay. That call re-enters
     * loadNextSspGroup with attempt + 1 and the same retryCount.
     */
    private fun scheduleTask(
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        price: Double,
        useFallback: Boolean,
        onAdLoadCompleted: () -> Unit,
        attempt: Int,
        retryCount: Int,
        crackleInAppBid: AdMetadata,
        isBidding: Boolean,
        adsError: AdsError,
        sspIndex: Int,
    ) {
        if (AdCacheManager.handler.postDelayed(
                {
                    continueAfterError(
                        this,
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        price,
                        useFallback,
                        onAdLoadCompleted,
                        attempt,
                        retryCount,
                        crackleInAppBid,
                        isBidding,
                        adsError,
                        sspIndex
                    )
                }, 200.toLong()
            )
        ) {
            return
        }
    }

    /**
     * Resolves the ad unit id for one SSP and then either runs a single-SSP auction, loads
     * directly, or counts a failure.
     */
    fun loadWithSsp(
        ssp: SSP,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        price: Double,
        useFallback: Boolean,
        onAdLoadCompleted: () -> Unit,
        attempt: Int,
        retryCount: Int,
        waterfallIndex: Int,
        bidPrice: Double,
        crackleInAppBid: AdMetadata,
        isBidding: Boolean,
        sspSequence: String,
        sspIndex: Int,
        bid: BidInfo?
    ) {
        // In single-SSP mode a bid-capable SSP uses the in-app bid's token as its id. Every other
        // case asks getAdUnitId for an id priced at bidPrice.
        val adUnitId = if (ssp.isBidSupported() && adUnitInfo.sspsPerRequest == 1)
            crackleInAppBid.token else getAdUnitId(adUnitInfo, context, ssp.name, bidPrice)
        // A server bid is enough to load even with an empty id, as with the in-house ad that
        // loadFromSspCache supplies.
        if (adUnitId.isNotEmpty() || bid != null) {
            // Load the ad for this SSP
            if (ssp.isBidSupported() && adUnitInfo.sspsPerRequest != 1) {
                // In multi-SSP mode a bid-capable SSP first bids alone at bidPrice. The error
                // action and SspLoadCallback both receive the full waterfall context.
                BidLoader.loadBids(
                    context,
                    listOf(SspBid(ssp, bidPrice)),
                    adUnitInfo,
                    useFallback,
                    RewardedInterstitialErrorAction(
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        price,
                        useFallback,
                        onAdLoadCompleted,
                        attempt,
                        retryCount,
                        waterfallIndex,
                        bidPrice,
                        crackleInAppBid,
                        isBidding,
                        sspSequence,
                        sspIndex,
                        bid
                    ),
                    SspLoadCallback(
                        ssp,
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        price,
                        useFallback,
                        onAdLoadCompleted,
                        attempt,
                        retryCount,
                        waterfallIndex,
                        isBidding,
                        sspSequence,
                        sspIndex,
                        bid
                    )
                )
            } else {
                // The token is the server bid's token when there is one, otherwise the resolved
                // id, which in single-SSP bid mode is the in-app bid token.
                loadSspAd(
                    ssp,
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    price,
                    useFallback,
                    onAdLoadCompleted,
                    attempt,
                    retryCount,
                    waterfallIndex,
                    isBidding,
                    sspSequence,
                    sspIndex,
                    bid,
                    bidToken = bid?.bidToken ?: adUnitId,
                    bidPrice = bidPrice,
                    crackleInAppBid = crackleInAppBid,
                    shouldRecordFrequency = !ssp.isBidSupported()
                )
            }
        } else {
            // Move to the next SSP
            if (adUnitInfo.sspsPerRequest == 1) {
                // No id and no bid. In single-SSP mode the waterfall advances at once. The flag is
                // brand new, so only AdReturnedTracker can stop tryLoadSsp.
                val isAdStatusReturned = AtomicBoolean(false)
                tryLoadSsp(
                    isAdStatusReturned = isAdStatusReturned,
                    sspName = ssp.name,
                    context = context,
                    adUnitInfo = adUnitInfo,
                    adRequestId = adRequestId,
                    listener = listener,
                    rewardListener = rewardListener,
                    price = price,
                    useFallback = useFallback,
                    onAdLoadCompleted = onAdLoadCompleted,
                    attempt = attempt,
                    retryCount = retryCount,
                    waterfallIndex = waterfallIndex,
                    crackleInAppBid = crackleInAppBid,
                    isBidding = isBidding,
                    sspSequence = sspSequence,
                    sspIndex = sspIndex,
                    bid = bid
                )
            }
            // The failure is counted in every mode, so a multi-SSP group still reaches its tier
            // total when one of its SSPs has no id.
            loadSspIfTierMatches(
                context,
                adUnitInfo,
                adRequestId,
                listener,
                rewardListener,
                price,
                useFallback,
                onAdLoadCompleted,
                attempt,
                retryCount,
                waterfallIndex,
                bidPrice,
                crackleInAppBid,
                isBidding,
                sspSequence,
                sspIndex,
                bid
            )
        }
    }

    // Function to handle ad loading attempt
    fun tryLoadSsp(
        isAdStatusReturned: AtomicBoolean,
        sspName: String,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdListener?,
        rewardListener: CrackleUserRewardListener?,
        price: Double,
        useFallback: Boolean,
        onAdLoadCompleted: () -> Unit,
        attempt: Int,
        retryCount: Int,
        waterfallIndex: Int,
        crackleInAppBid: AdMetadata,
        isBidding: Boolean,
        sspSequence: String,
        sspIndex: Int,
        bid: BidInfo?
    ) {
        // Runs when an SSP fails or times out. getAndSet makes each flag usable once, so two
        // callers sharing a flag advance the waterfall at most once, and the tracker stops any
        // work after the request has returned.
        if (AdReturnedTracker.isAdReturned(adRequestId) || isAdStatusReturned.getAndSet(true)) return // Already returned, so return

        // If waterfall is true and the in-app bid is valid, then retry the ad request with the in-app bid
        if (useFallback && crackleInAppBid.isValid() && crackleInAppBid.name != sspName) {
            // Fallback requests jump straight to the in-app bid's SSP when it differs from the SSP
            // that just failed. useFallback is forced to true and the bid's price is used.
            val adMetadataSsp =
                synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[crackleInAppBid.name] }

            // If that SSP is not in the map, this failure leads to nothing further here.
            if (adMetadataSsp != null) {
                CrackleRewardedInterstitialAd.sharedLock.loadWithSsp(
                    adMetadataSsp,
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    price,
                    true,
                    onAdLoadCompleted,
                    attempt,
                    retryCount,
                    waterfallIndex,
                    crackleInAppBid.price,
                    crackleInAppBid,
                    isBidding,
                    sspSequence,
                    sspIndex,
                    bid
                )
                return
            }
        } else {
            //continue with next SSP in waterfall, or retry if waterfall is complete
            if (attempt < retryCount - 1) {
                // Here attempt is the failed SSP's sorted index and retryCount is the list size.
                // The next group starts at index attempt + 1 with attempt reset to 0, and
                // resetBidForSsp is applied for the failed SSP's name. Example: index 1 of 4
                // continues at index 2, while index 3 of 4 skips this step.
                loadNextSspGroup(
                    context,
                    adUnitInfo,
                    adRequestId,
                    listener,
                    rewardListener,
                    price,
                    useFallback,
                    onAdLoadCompleted,
                    0,
                    attempt + 1,
                    crackleInAppBid.resetBidForSsp(sspName),
                    isBidding,
                    AdErrors.internalError,
                    sspIndex
                )
                return
            }
            // At the end of the list, the in-app bid's SSP gets one try if the bid is valid and
            // comes from another SSP; otherwise tryLoadSsp does nothing more.
            if (crackleInAppBid.isValid() && crackleInAppBid.name != sspName) {
                val adMetadataSsp =
                    synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[crackleInAppBid.name] }

                if (adMetadataSsp != null) {
                    // Unlike the fallback branch above, the caller's useFallback value is kept.
                    CrackleRewardedInterstitialAd.sharedLock.loadWithSsp(
                        adMetadataSsp,
                        context,
                        adUnitInfo,
                        adRequestId,
                        listener,
                        rewardListener,
                        price,
                        useFallback,
                        onAdLoadCompleted,
                        attempt,
                        retryCount,
                        waterfallIndex,
                        crackleInAppBid.price,
                        crackleInAppBid,
                        isBidding,
                        sspSequence,
                        sspIndex,
                        bid
                    )
                    return
                }
            }
        }
    }
}
