/*
 * Runs a banner ad request through the registered SSPs. startAdRequest passes the request to the
 * frequency check, and selectAndLoadSsp filters and orders the SSPs, then either starts a bid
 * round or sends out waterfall positions through loadFromSsp. Each SSP load gets a listener from
 * createRequestResult, which shares an AtomicBoolean with an optional timeout, so the timeout acts
 * only while that flag is still unset. Failures go to fallbackToSsp, which advances the waterfall,
 * and to prepareSspLoad, which counts failures per request ID and calls requestAd once enough have
 * arrived. Before moving on, the code checks AdReturnedTracker, so a request whose ad was already
 * returned is not continued.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.getAdUnitId
import tech.jalvalor.core_sdk.core.hasFloorPriceAdUnit
import tech.jalvalor.core_sdk.core.selectInHouseAd

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdCacheUtils
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat2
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
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.SspBid
import tech.jalvalor.core_sdk.core.isValid
import tech.jalvalor.core_sdk.core.resetBidForSsp
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Orchestrates the banner ad-load workflow for a single ad-unit request.
 *
 * Responsibilities:
 *   1. [selectAndLoadSsp]    — filter and sort SSPs, run in-app bidding or the waterfall.
 *   2. [loadFromSsp]         — resolve the ad-unit ID and dispatch strategy for one SSP.
 *   3. [loadBannerFromSsp]   — invoke the SSP's banner SDK.
 *   4. [fallbackToSsp]       — step to the next SSP in the waterfall.
 *   5. [prepareSspLoad]      — count errors and finish the request once all SSPs failed.
 */
object AdRequestLoader {


        // ── Public entry point ────────────────────────────────────────────────

        /**
         * Starts a new ad request for [adUnitInfo].
         *
         * Hands the request to [FrequencyCapper] and records it in [AdStatsRecorder].
         */
        fun startAdRequest(
            context: Context,
            adFormats: List<AdFormat2>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = System.currentTimeMillis().toString(),
            listener: CrackleAdViewAdListener? = null,
            price: Double = 0.0,
            notify: Boolean = false,
            isFirstAdRequest: AtomicBoolean = AtomicBoolean(false),
            onAdLoadCompleted: () -> Unit = {},
            refreshAd: () -> Unit = {},
            retryCount: Int = 0,
        ) {
            // Loading happens only through the two callbacks handed over here. AdViewCreateTask is
            // built without notify and isFirstAdRequest, so only FrequencyAllowedCallback carries
            // those two values onward.
            FrequencyCapper.checkFrequencyCap(
                adUnitInfo,
                listener,
                null,
                notify,
                CrackleAdView.sdkInitialized,
                AdViewCreateTask(
                    context, adFormats, adUnitInfo, adRequestId, listener, price,
                    onAdLoadCompleted, refreshAd, retryCount
                ),
                FrequencyAllowedCallback(
                    context, adFormats, adUnitInfo, adRequestId, listener, price, notify,
                    isFirstAdRequest, onAdLoadCompleted, refreshAd, retryCount
                )
            )
            // Recorded right after checkFrequencyCap returns, whatever the cap decides, so every
            // call to startAdRequest counts as one request for the ad unit.
            AdStatsRecorder.recordRequest(adUnitInfo.adUnitId)
        }


    /**
     * Creates the load listener handed to the SSP and, when the ad unit has a delay configured
     * and no bid is attached, schedules the timeout that moves on if the SSP does not answer.
     */
    fun createRequestResult(
        sspName: String,
        context: Context,
        adFormats: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        price: Double,
        notify: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        retryCount: Int,
        adCount: Int,
        sspCount: Int,
        adMetadata: AdMetadata,
        skipSsp: Boolean,
        sspSequence: String,
        retryType: Int,
        requestTime: Long,
        bidResponse: BidInfo?
    ): AdViewListenerWrapper {
        // This flag is shared by the timeout posted below and the returned wrapper. Whichever sets
        // it first through getAndSet(true) gets to move the request on.
        val isAdStatusReturned = AtomicBoolean(false)
        // A delay of 0 means no timeout. Loads that carry a bid, such as a cached bid served by
        // requestAd, are never timed out.
        if (adUnitInfo.delayMs != 0L && bidResponse == null) {
            // Single-SSP mode: the timeout handles this SSP like a failed load. In multi-SSP mode
            // only the load with retryCount 0 arms a timer, and in selectAndLoadSsp that is
            // waterfall position 0.
            if (adUnitInfo.sspCount == 1) {
                Handler(Looper.getMainLooper()).postDelayed({
                    // Read before fallbackToSsp runs, because fallbackToSsp sets
                    // isAdStatusReturned through getAndSet(true). Reading it afterwards would
                    // always find the flag set, and prepareSspLoad would never run.
                    val isPending = !AdReturnedTracker.isAdReturned(adRequestId) && !isAdStatusReturned.get()
                    CrackleAdView.loader.fallbackToSsp(
                        isAdStatusReturned, sspName, context, adFormats, adUnitInfo, adRequestId, listener,
                        price, notify, isFirstAdRequest, onAdLoadCompleted, refreshAd, retryCount, adCount,
                        sspCount, adMetadata, skipSsp, sspSequence, retryType, bidResponse
                    )
                    // The timeout counts as this SSP's failure, as a failed load does.
                    if (isPending) {
                        // Passes a bid price of 0.0 so the timed-out SSP adds one to the error
                        // counter, the same as a reported failure would.
                        prepareSspLoad(
                            context, adFormats, adUnitInfo, adRequestId, listener, price, notify,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, retryCount, adCount, sspCount,
                            0.0, adMetadata, skipSsp, sspSequence, retryType, bidResponse
                        )
                    }
                }, adUnitInfo.delayMs)
            } else if (retryCount == 0) {
                // Multi-SSP mode: when the delay runs out with no ad, the whole request is
                // finished at once through requestAd instead of waiting for each parallel SSP to
                // fail.
                Handler(Looper.getMainLooper()).postDelayed({
                    // getAndSet(true) claims the flag, so a later answer from the SSP will find it
                    // already set.
                    if (!AdReturnedTracker.isAdReturned(adRequestId) && !isAdStatusReturned.getAndSet(true)) {
                        requestAd(
                            context, adFormats, adUnitInfo, adRequestId, listener, price, notify,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, retryCount, adCount, sspCount,
                            0.0, adMetadata, skipSsp, sspSequence, retryType, bidResponse
                        )
                    }
                }, adUnitInfo.delayMs)
            }
        }
        // requestTime comes from the caller. loadBannerFromSsp stamps it just before the SDK call,
        // so the wrapper can measure from that moment.
        return AdViewListenerWrapper(
            adRequestId, adMetadata, sspName, notify, onAdLoadCompleted, isAdStatusReturned, adUnitInfo,
            requestTime, context, adFormats, listener, price, isFirstAdRequest, refreshAd, retryCount, adCount,
            sspCount, skipSsp, sspSequence, retryType, bidResponse
        )
    }

    /**
     * Finishes a request after every SSP failed: serves a cached bid when one exists,
     * otherwise refreshes, schedules a retry and reports completion as configured.
     */
    fun requestAd(
        context: Context,
        adFormats: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        price: Double,
        notify: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        retryCount: Int,
        adCount: Int,
        sspCount: Int,
        bidPrice: Double,
        adMetadata: AdMetadata,
        skipSsp: Boolean,
        sspSequence: String,
        retryType: Int,
        bidResponse: BidInfo?
    ) {
        // A cached bid is looked for only when no bid is attached yet. The load below passes
        // cachedBid as bidResponse, so if that load fails too, the next pass skips this block and
        // cannot loop.
        if (bidResponse == null) {
            // The cached bid must beat the higher of the request price and the ad unit's floor.
            // For example, price 0.5 and floor 0.8 gives a threshold of 0.8.
            val cachedBid = selectInHouseAd(adUnitInfo, max(price, adUnitInfo.floorPrice))
            if (cachedBid != null) {
                // SSP "13" serves cached bids
                val ssp = synchronized(AdCacheManager.sspMap) {
                    AdCacheManager.sspMap["13"]
                }
                // If no SSP is registered under "13", the cached bid is dropped and the request
                // goes on to refresh and retry as if none existed.
                if (ssp != null) {
                    CrackleAdView.loader.loadFromSsp(
                        ssp, context, adFormats, adUnitInfo, adRequestId, listener, price, notify,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, retryCount, adCount, sspCount, bidPrice,
                        adMetadata, skipSsp, sspSequence, retryType, cachedBid
                    )
                    return
                }
            }
        }
        // Refresh only on the base attempt (retryType 0). It runs when this is not the first
        // request, or whenever appKey is empty.
        if (retryType == 0 && (!isFirstAdRequest.get() || SdkCore.appKey.isEmpty())) {
            refreshAd.invoke()
        }
        // Gives at most two retries: retryType 0 schedules a retry with 1, 1 schedules one with 2,
        // and 2 schedules nothing. The delay comes from SdkCore for the new level.
        if (AdCacheManager.isRetryEnabled(adUnitInfo) && retryType < 2) {
            AdCacheManager.handler.postDelayed({
                // The retry is a new request with a fresh millisecond ID and a copied format list.
                // notify, isFirstAdRequest and the callbacks fall back to their defaults, so the
                // retry does not report to onAdLoadCompleted.
                startAdRequest(
                    context = context,
                    adFormats = adFormats.toList(),
                    adUnitInfo = adUnitInfo,
                    adRequestId = System.currentTimeMillis().toString(),
                    listener = listener,
                    price = price,
                    retryCount = retryType + 1
                )
            }, SdkCore.getRetryDelay(retryType + 1))
        }
        // getAndSet(false) clears the first-request flag. With a non-empty appKey, completion is
        // reported at most once per flag.
        if (notify && (isFirstAdRequest.getAndSet(false) || SdkCore.appKey.isEmpty())) {
            onAdLoadCompleted.invoke()
        }
    }

    /**
     * Filters the registered SSPs for [adUnitInfo] and either runs in-app bidding or
     * starts the waterfall. Retries every 200 ms while no SSP is available.
     */
    fun selectAndLoadSsp(
        context: Context,
        adFormats: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        adViewAdListener: CrackleAdViewAdListener?,
        price: Double,
        notify: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        finalRetryCount: Int,
        retryCount: Int,
        adMetadata: AdMetadata,
        skipSsp: Boolean,
        adsError: AdsError,
        retryType: Int
    ) {
        // Four filters run while the registry lock is held: allowed by the ad unit, able to serve
        // the first format or to bid, passing the floor check at the highest of the three prices,
        // and not frequency-capped. adFormats must therefore hold at least one entry.
        val sspList = synchronized(AdCacheManager.sspMap) {
            AdCacheManager.sspMap.entries.filter { entry ->
                // SSP "13" serves cached bids and is kept out of the regular selection
                adUnitInfo.allowedSspNames.contains(entry.key) && entry.key != "13"
            }.filter { entry ->
                entry.value.isBannerAdSupported(adFormats[0]) || entry.value.isBidSupported()
            }.filter { entry ->
                hasFloorPriceAdUnit(
                    adUnitInfo, context, entry.key,
                    max(price, max(adMetadata.price, adUnitInfo.floorPrice))
                )
            }.filter { entry ->
                !FreqCapHelper.isFreqCapped(entry.key, adUnitInfo)
            }.ifEmpty {
                // Turning an empty result into null sends control to the 200 ms polling branch at
                // the end.
                null
            }
        }

        if (sspList != null) {
            // A bid round runs only on a fresh single-SSP request: no SSP named in the metadata
            // yet, and skipping not requested.
            if (adUnitInfo.sspCount == 1 && adMetadata.name.isEmpty() && !skipSsp) {
                val selectedSsp = sspList.filter {
                    it.value.isBidSupported()
                }.map {
                    it.value
                }.toMutableList()
                if (selectedSsp.isNotEmpty()) {
                    // The request ID is passed as an empty string here, while the waterfall sort
                    // below gets the real one.
                    val sspBids = BidPriceCalculator.sortSspSelection(selectedSsp, adUnitInfo, "", adMetadata, price)
                    BidLoader.loadBids(
                        context,
                        sspBids,
                        adUnitInfo,
                        notify,
                        AdViewErrorRetryAction(
                            context, adFormats, adUnitInfo, adRequestId, adViewAdListener, price, notify,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, finalRetryCount, retryCount,
                            adMetadata, retryType
                        ),
                        AdViewLoadCallback(
                            context, adFormats, adUnitInfo, adRequestId, adViewAdListener, price, notify,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, finalRetryCount, retryCount,
                            adsError, retryType
                        )
                    )
                    // The bid callbacks take over from here. If no listed SSP can bid, control
                    // falls through to the waterfall.
                    return
                }
            }
            // In single-SSP mode bidders are kept out of the waterfall, because they take part
            // through the bid round. In multi-SSP mode every filtered SSP is a waterfall
            // candidate.
            val ssps = if (adUnitInfo.sspCount == 1) {
                sspList.filter {
                    !it.value.isBidSupported()
                }.map {
                    it.value
                }.toMutableList()
            } else {
                sspList.map {
                    it.value
                }.toMutableList()
            }
            val waterfalls = BidPriceCalculator.sortSspSelection(ssps, adUnitInfo, adRequestId, adMetadata, price)
            // Bidders other than the metadata SSP are collected only to be appended to the
            // single-mode sequence string below.
            val remainingBidSsp = sspList.filter {
                it.value.isBidSupported() && it.value.name != adMetadata.name
            }.map {
                it.value
            }.toMutableList()
            // The sequence is the concatenated SSP names in call order. For example, metadata "A",
            // waterfall B and C, and a remaining bidder D give "ABCD". In multi mode it is only
            // the waterfall names.
            val finalSspCalls = if (adUnitInfo.sspCount == 1) {
                buildString {
                    append(adMetadata.name)
                    waterfalls.forEach { append(it.ssp.name) }
                    remainingBidSsp.forEach { append(it.name) }
                }
            } else {
                waterfalls.joinToString(separator = "") { it.ssp.name }
            }
            // The metadata SSP counts as one extra call. Two waterfall entries plus a named
            // metadata SSP give totalAdCalls 3, which prepareSspLoad later uses as its error
            // threshold.
            val totalAdCalls = waterfalls.size + if (adMetadata.name.isNotEmpty()) 1 else 0
            // The waterfall is used up. Only the metadata SSP can still be tried, and it must have
            // survived the filters above.
            if (retryCount >= waterfalls.size) {
                if (adMetadata.isValid()) {
                    // The metadata SSP loads with its own metadata price. Its retryCount stays at
                    // or past the waterfall size, so a failure there cannot advance the waterfall
                    // again.
                    sspList.firstOrNull { entry ->
                        entry.key == adMetadata.name
                    }?.value?.let { ssp ->
                        CrackleAdView.loader.loadFromSsp(
                            ssp, context, adFormats, adUnitInfo, adRequestId, adViewAdListener, price, notify,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, retryCount, waterfalls.size,
                            totalAdCalls, adMetadata.price, adMetadata, skipSsp, finalSspCalls, retryType, null
                        )
                        return
                    }
                }
                // Called with an empty sequence and no bid, so requestAd may still serve a cached
                // bid through SSP "13".
                requestAd(
                    context, adFormats, adUnitInfo, adRequestId, adViewAdListener, price, notify,
                    isFirstAdRequest, onAdLoadCompleted, refreshAd, retryCount, waterfalls.size, totalAdCalls,
                    0.0, adMetadata, skipSsp, "", retryType, null
                )
                return
            }
            // Loads adUnitInfo.sspCount positions starting at retryCount, and getOrNull skips
            // positions past the end. For example, sspCount 3, retryCount 0 and two waterfall
            // entries load positions 0 and 1. Each load gets its position as its own retryCount.
            for (i in retryCount until adUnitInfo.sspCount + retryCount) {
                waterfalls.getOrNull(i)?.let { nextSsp ->
                    CrackleAdView.loader.loadFromSsp(
                        nextSsp.ssp, context, adFormats, adUnitInfo, adRequestId, adViewAdListener, price, notify,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, i, waterfalls.size, totalAdCalls,
                        nextSsp.price, adMetadata, skipSsp, finalSspCalls, retryType, null
                    )
                }
            }
            return
        }
        // Polls up to 20 times at 200 ms, about 4 seconds in total, while no SSP passes the
        // filters. finalRetryCount counts only these polls, not waterfall steps.
        if (finalRetryCount < 20) {
            AdCacheManager.handler.postDelayed({
                selectAndLoadSsp(
                    context, adFormats, adUnitInfo, adRequestId, adViewAdListener, price, notify,
                    isFirstAdRequest, onAdLoadCompleted, refreshAd, finalRetryCount + 1, retryCount,
                    adMetadata, skipSsp, adsError, retryType
                )
            }, 200L)
            return
        }
        // When polling gives up, adCount and sspCount are 0. requestAd does not read either of
        // them.
        requestAd(
            context, adFormats, adUnitInfo, adRequestId, adViewAdListener, price, notify, isFirstAdRequest,
            onAdLoadCompleted, refreshAd, retryCount, 0, 0, 0.0, adMetadata, skipSsp, "", retryType, null
        )
    }

    /**
     * Routes to the appropriate loading strategy for [ssp]:
     *  - Uses the bid token for a bidding SSP in single-SSP mode, otherwise looks up an ad-unit ID for [bidPrice].
     *  - Runs a bid first for bidding SSPs in multi-SSP mode.
     *  - Otherwise loads the banner directly via [loadBannerFromSsp].
     *  - Falls through to [prepareSspLoad] when no ad-unit ID is found.
     */
    fun loadFromSsp(
        ssp: SSP,
        context: Context,
        adFormats: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        adViewAdListener: CrackleAdViewAdListener?,
        price: Double,
        notify: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        retryCount: Int,
        adCount: Int,
        sspCount: Int,
        bidPrice: Double,
        adMetadata: AdMetadata,
        skipSsp: Boolean,
        sspSequence: String,
        retryType: Int,
        bidResponse: BidInfo?
    ) {
        // A bidder in single-SSP mode loads with the token from the metadata. Every other case
        // looks up the ad-unit ID configured for this SSP at bidPrice, where an empty result means
        // none.
        val storedAdUnitId = if (ssp.isBidSupported() && adUnitInfo.sspCount == 1) {
            adMetadata.token
        } else {
            getAdUnitId(adUnitInfo, context, ssp.name, bidPrice)
        }

        // An attached bid is enough to load even without a stored ID, because the bid carries its
        // own adUnitId.
        if (storedAdUnitId.isNotEmpty() || bidResponse != null) {
            // In multi-SSP mode a bidder first runs its own one-entry bid round at bidPrice.
            // AdViewLoadHandler receives the outcome instead of this method loading a banner.
            if (ssp.isBidSupported() && adUnitInfo.sspCount != 1) {
                BidLoader.loadBids(
                    context,
                    listOf(SspBid(ssp, bidPrice)),
                    adUnitInfo,
                    notify,
                    AdViewRetryCallback(
                        context, adFormats, adUnitInfo, adRequestId, adViewAdListener, price, notify,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, retryCount, adCount, sspCount, bidPrice,
                        adMetadata, skipSsp, sspSequence, retryType, bidResponse
                    ),
                    AdViewLoadHandler(
                        ssp, context, isFirstAdRequest, adUnitInfo, adFormats, adRequestId, adViewAdListener,
                        price, notify, onAdLoadCompleted, refreshAd, retryCount, adCount, sspCount, skipSsp,
                        sspSequence, retryType, bidResponse
                    )
                )
                return
            }
            // The bid's adUnitId takes priority over the stored one. Only non-bidders record a
            // frequency-cap load (loadSdkBid).
            loadBannerFromSsp(
                ssp = ssp,
                context = context,
                isFirstAdRequest = isFirstAdRequest,
                adUnitInfo = adUnitInfo,
                adFormats = adFormats,
                adRequestId = adRequestId,
                listener = adViewAdListener,
                price = price,
                notify = notify,
                onAdLoadCompleted = onAdLoadCompleted,
                refreshAd = refreshAd,
                retryCount = retryCount,
                adCount = adCount,
                sspCount = sspCount,
                skipSsp = skipSsp,
                waterfall = sspSequence,
                retryType = retryType,
                bidResponse = bidResponse,
                adUnitId = bidResponse?.adUnitId ?: storedAdUnitId,
                loadPrice = bidPrice,
                adMetadata = adMetadata,
                loadSdkBid = !ssp.isBidSupported()
            )
            return
        }
        // No ad-unit ID and no bid. In single-SSP mode this counts as a failed load, so the
        // waterfall is advanced with a fresh unset flag, meaning only AdReturnedTracker can stop
        // it.
        if (adUnitInfo.sspCount == 1) {
            fallbackToSsp(
                adLoadStatus = AtomicBoolean(false),
                sspName = ssp.name,
                context = context,
                adFormats = adFormats,
                adUnitInfo = adUnitInfo,
                adRequestId = adRequestId,
                adViewAdListener = adViewAdListener,
                price = price,
                notify = notify,
                isFirstAdRequest = isFirstAdRequest,
                onAdLoadCompleted = onAdLoadCompleted,
                refreshAd = refreshAd,
                retryCount = retryCount,
                adCount = adCount,
                sspCount = sspCount,
                adMetadata = adMetadata,
                skipSsp = skipSsp,
                sspSequence = sspSequence,
                retryType = retryType,
                bidResponse = bidResponse
            )
        }
        // Runs in both modes, right after fallbackToSsp in single mode, so the missing ID also
        // counts toward the request's error threshold.
        prepareSspLoad(
            context = context,
            adFormats = adFormats,
            adUnitInfo = adUnitInfo,
            adRequestId = adRequestId,
            adViewAdListener = adViewAdListener,
            price = price,
            notify = notify,
            isFirstAdRequest = isFirstAdRequest,
            onAdLoadCompleted = onAdLoadCompleted,
            refreshAd = refreshAd,
            retryCount = retryCount,
            adCount = adCount,
            sspCount = sspCount,
            bidPrice = bidPrice,
            adMetadata = adMetadata,
            skipSsp = skipSsp,
            sspSequence = sspSequence,
            retryType = retryType,
            bidResponse = bidResponse
        )
    }

    /**
     * Invokes the SSP's banner-load SDK call.
     *
     * Unless this is a first request on a bidding-enabled ad unit, the SSP receives
     * fresh instances of the requested ad formats.
     */
    fun loadBannerFromSsp(
        ssp: SSP,
        context: Context,
        isFirstAdRequest: AtomicBoolean,
        adUnitInfo: AdUnitInfo,
        adFormats: List<AdFormat2>,
        adRequestId: String,
        listener: CrackleAdViewAdListener?,
        price: Double,
        notify: Boolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        retryCount: Int,
        adCount: Int,
        sspCount: Int,
        skipSsp: Boolean,
        waterfall: String,
        retryType: Int,
        bidResponse: BidInfo?,
        adUnitId: String,
        loadPrice: Double,
        adMetadata: AdMetadata,
        loadSdkBid: Boolean
    ) {
        // The caller's format instances are reused only on a first request to a bidding-enabled ad
        // unit. Otherwise B, LB and AB are replaced with new instances, AB keeping its width, and
        // any other format is passed through as is.
        val effectiveFormats = if (isFirstAdRequest.get() && adUnitInfo.biddingEnabled) {
            adFormats
        } else {
            adFormats.map { format ->
                when (format) {
                    is AdFormat2.B -> AdFormat2.B()
                    is AdFormat2.LB -> AdFormat2.LB()
                    is AdFormat2.AB -> AdFormat2.AB(format.w)
                    else -> format
                }
            }
        }

        // The listener receives the caller's adFormats, not effectiveFormats, and the timestamp
        // taken here as its request time.
        val result = createRequestResult(
            ssp.name, context, adFormats, adUnitInfo, adRequestId, listener, price, notify, isFirstAdRequest,
            onAdLoadCompleted, refreshAd, retryCount, adCount, sspCount, adMetadata, skipSsp, waterfall,
            retryType, System.currentTimeMillis(), bidResponse
        )
        val impressionReporter = SspCacheAction(context, adUnitInfo, ssp, bidResponse)
        val revenueReporter = SspPriceReportCallback(adUnitInfo, ssp)
        // The bid's six parameters are passed in order with nulls dropped. Without a bid, the
        // metadata payload is sent instead.
        val bidTokens = bidResponse?.let {
            listOfNotNull(
                it.firstParam,
                it.secondParam,
                it.thirdParam,
                it.fourthParam,
                it.fifthParam,
                it.sixthParam
            )
        } ?: adMetadata.payload
        ssp.loadBannerAd(
            context,
            adUnitId,
            effectiveFormats,
            result,
            impressionReporter,
            revenueReporter,
            loadPrice,
            bidTokens,
            AdCacheManager.buildRequestBundle(context, ssp, adUnitId, price, waterfall, notify),
            adUnitInfo.extras,
            AdCacheUtils.isNormalBannerCall(ssp.name, adUnitInfo),
            adUnitInfo.adUnitId,
            adRequestId
        )
        // Recorded once loadBannerAd returns, not when the ad arrives, so a load that later fails
        // still counts toward the frequency cap.
        if (loadSdkBid) {
            FreqCapHelper.recordAdLoad(ssp.name, adUnitInfo)
        }
        // Counted per SSP for the public ad-unit ID, separate from the per-request count kept by
        // startAdRequest.
        AdStatsRecorder.recordSspRequest(adUnitInfo.adUnitId, ssp.name, notify)
    }

    /**
     * Increments the error counter for [adRequestId].
     *
     * When the counter reaches the number of SSP calls expected for the ad unit configuration,
     * clears it and calls [requestAd] to finish the request.
     */
    fun prepareSspLoad(
        context: Context,
        adFormats: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        adViewAdListener: CrackleAdViewAdListener?,
        price: Double,
        notify: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        retryCount: Int,
        adCount: Int,
        sspCount: Int,
        bidPrice: Double,
        adMetadata: AdMetadata,
        skipSsp: Boolean,
        sspSequence: String,
        retryType: Int,
        bidResponse: BidInfo?
    ) {
        FullScreenErrorCounter.incrementErrorCount(adRequestId)
        // Single-SSP mode waits for a failure from every call in the sequence (totalAdCalls).
        // Multi-SSP mode waits for at most the number of parallel loads. For example, totalAdCalls
        // 5 with sspCount 3 finishes after 3 failures.
        val errorThreshold = if (adUnitInfo.sspCount == 1) sspCount
        else minOf(sspCount, adUnitInfo.sspCount)
        // Equality means only the call that reaches the threshold exactly finishes the request.
        // Later increments overshoot it and do nothing.
        if (FullScreenErrorCounter.getErrorCount(adRequestId) == errorThreshold) {
            // Removed before requestAd, so a retry or cached-bid load under the same request ID
            // starts counting from zero.
            FullScreenErrorCounter.removeErrorCount(adRequestId)
            requestAd(
                context, adFormats, adUnitInfo, adRequestId, adViewAdListener, price, notify, isFirstAdRequest,
                onAdLoadCompleted, refreshAd, retryCount, adCount, sspCount, bidPrice, adMetadata, skipSsp,
                sspSequence, retryType, bidResponse
            )
        }
    }

    /**
     * Moves on after [sspName] failed or timed out: loads the SSP named in [adMetadata],
     * or continues the waterfall with the next position.
     */
    fun fallbackToSsp(
        adLoadStatus: AtomicBoolean,
        sspName: String,
        context: Context,
        adFormats: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        adViewAdListener: CrackleAdViewAdListener?,
        price: Double,
        notify: Boolean,
        isFirstAdRequest: AtomicBoolean,
        onAdLoadCompleted: () -> Unit,
        refreshAd: () -> Unit,
        retryCount: Int,
        adCount: Int,
        sspCount: Int,
        adMetadata: AdMetadata,
        skipSsp: Boolean,
        sspSequence: String,
        retryType: Int,
        bidResponse: BidInfo?
    ) {
        // Runs at most once per flag, and never once an ad was returned for this request. The
        // timeout and the listener share the flag, so whichever claims it first is the only one to
        // advance.
        if (!AdReturnedTracker.isAdReturned(adRequestId) && !adLoadStatus.getAndSet(true)) {
            // With notify set, a valid metadata SSP other than the failed one is loaded at once
            // with the metadata price, and the waterfall is not advanced. It is looked up in the
            // unfiltered registry.
            if (notify && adMetadata.isValid() && adMetadata.name != sspName) {
                val ssp = synchronized(AdCacheManager.sspMap) {
                    AdCacheManager.sspMap[adMetadata.name]
                }
                if (ssp != null) {
                    CrackleAdView.loader.loadFromSsp(
                        ssp, context, adFormats, adUnitInfo, adRequestId, adViewAdListener, price, true,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, retryCount, adCount, sspCount,
                        adMetadata.price, adMetadata, skipSsp, sspSequence, retryType, bidResponse
                    )
                }
            } else {
                // Moves to the next waterfall position if one is left. For example, adCount 3 and
                // retryCount 1 go on to position 2, while retryCount 2 falls through to the
                // metadata SSP. The failed SSP's bid is cleared from the metadata, and polling
                // restarts at 0.
                if (retryCount < adCount - 1) {
                    selectAndLoadSsp(
                        context, adFormats, adUnitInfo, adRequestId, adViewAdListener, price, notify,
                        isFirstAdRequest, onAdLoadCompleted, refreshAd, 0, retryCount + 1,
                        adMetadata.resetBidForSsp(sspName), skipSsp, AdErrors.internalError, retryType
                    )
                    return
                }
                // The last resort when the waterfall is used up. If the metadata SSP is invalid,
                // is the one that just failed, or is not registered, nothing further happens here.
                if (adMetadata.isValid() && adMetadata.name != sspName) {
                    val ssp = synchronized(AdCacheManager.sspMap) {
                        AdCacheManager.sspMap[adMetadata.name]
                    }
                    if (ssp != null) {
                        CrackleAdView.loader.loadFromSsp(
                            ssp, context, adFormats, adUnitInfo, adRequestId, adViewAdListener, price, notify,
                            isFirstAdRequest, onAdLoadCompleted, refreshAd, retryCount, adCount, sspCount,
                            adMetadata.price, adMetadata, skipSsp, sspSequence, retryType, bidResponse
                        )
                    }
                }
            }
        }
    }
}
