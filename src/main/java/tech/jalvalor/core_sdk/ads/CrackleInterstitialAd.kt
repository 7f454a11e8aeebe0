/*
 * Loads, caches and shows full-screen interstitial ads by running a waterfall over the configured
 * SSPs, with a bidding round first when one SSP loads at a time and no in-app bid is present. Each
 * instance holds one placement's state (ad unit, listener, bid price, held ad) and hands loading
 * to InterstitialAdLoadAction and showing to FullScreenAdManager. The companion runs the load
 * chain: loadAdDefaults starts a cache request, selectSsps filters and sorts the SSPs, and loadSsp
 * and loadFromSsp issue each request. onSspResult, fallbackLoad and the timeout handlers then
 * decide whether to advance, retry or finish through loadWithSsps. State shared across these calls
 * lives in the companion, AdCacheManager, RequestCounter and AdReturnedTracker, keyed by a request
 * id built from the current time in milliseconds.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.CachedAdExpiry
import tech.jalvalor.core_sdk.core.getAdUnitId
import tech.jalvalor.core_sdk.core.hasFloorPriceAdUnit
import tech.jalvalor.core_sdk.core.selectInHouseAd

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.AdCacheUtils
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdNoticeSender
import tech.jalvalor.core_sdk.core.AdReturnedTracker
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdsHelperBridge
import tech.jalvalor.core_sdk.core.BidLoader
import tech.jalvalor.core_sdk.core.BidPriceCalculator
import tech.jalvalor.core_sdk.core.CachedAd
import tech.jalvalor.core_sdk.core.FreqCapHelper
import tech.jalvalor.core_sdk.core.FullScreenAdManager
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.RequestCounter
import tech.jalvalor.core_sdk.core.SspBid
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.isValid
import tech.jalvalor.core_sdk.core.resetBidForSsp
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * Public interstitial entry point for one optional placement; the placement selects the ad unit
 * and is sent with win and loss notices.
 */
class CrackleInterstitialAd @Keep @JvmOverloads constructor(
    internal val context: Context,
    private val placement: String? = null
) {

    /**
     * Initialization is started at construction with an empty callback, so the SDK is set up even
     * before loadAd is called.
     */
    init {
        CrackleSdk.initialize(context) {}
    }

    /**
     * Resolved once when the instance is built, from the interstitial format and the placement; a
     * null placement is passed through as is.
     */
    internal var adUnitInfo: AdUnitInfo =
        AdCacheManager.findAdUnitInfo(AdFormat2.INTERSTITIAL, placement)

    /**
     * Receives ad events; it stays null until setListener is called and is passed as is to showAd.
     */
    internal var listener: CrackleAdListener? = null

    /**
     * Set by sendBidPrice (price plus 0.01) or sfp (the rate itself); the last call wins, and it
     * starts at 0.0.
     */
    internal var bidPrice = 0.0

    /**
     * Ad held by this instance; every read here first passes through
     * CachedAdExpiry.unexpiredOrNull, which can clear it.
     */
    internal var adHolder: CachedAd? = null

    /** Whether a prefetched interstitial ad is available for immediate display. */
    @Keep
    fun isReady(): Boolean {
        // Expired ads are dropped before the check, so an old held ad never counts as ready.
        adHolder = CachedAdExpiry.unexpiredOrNull(adHolder)
        if (adHolder != null) {
            return true
        }
        // isReady is read right after fetchCachedAds returns, so only a callback invoked during
        // that call can set it; a non-zero count means a cached ad exists at or for the current
        // bidPrice.
        var isReady = false
        FullScreenAdManager.fetchCachedAds(adUnitInfo, bidPrice) { count, _ -> isReady = count != 0 }
        return isReady
    }

    /** Returns a cached interstitial to the listener, or loads one through the waterfall first. */
    @Keep
    fun loadAd() {
        // The millisecond timestamp doubles as the request id that RequestCounter and
        // AdReturnedTracker key on for this load.
        val adRequestId = System.currentTimeMillis().toString()
        // The load action runs only inside the initialize callback, so loading waits for SDK
        // setup.
        CrackleSdk.initialize(context) { InterstitialAdLoadAction(this, adRequestId)() }
    }

    /** Shows the loaded interstitial (or a cached one) through the SSP that loaded it. */
    @Keep
    fun showAd(activity: Activity) {
        // Refreshing the held ad first means an expired ad is passed as null and
        // FullScreenAdManager falls back to the cache for adUnitInfo and bidPrice.
        adHolder = CachedAdExpiry.unexpiredOrNull(adHolder)
        FullScreenAdManager.showFullScreenAd(
            activity, adHolder, adUnitInfo, bidPrice, listener,
            InterstitialLoadAndCacheRef(this), InterstitialShowCallback(activity, this)
        )
    }

    /** Stores [price] plus 0.01 as this ad's bid price. */
    @Keep
    fun sendBidPrice(price: Double) {
        // The added 0.01 puts the stored price just above the given one, for example 1.50 becomes
        // 1.51.
        bidPrice = price + 0.01
    }

    /** Sends a loss notice for this ad at the given winning [price]. */
    @Keep
    fun sendLossNotice(price: Double) {
        // The held ad is refreshed so an expired ad is reported as null in the loss notice.
        adHolder = CachedAdExpiry.unexpiredOrNull(adHolder)
        AdNoticeSender.sendLossNotice(
            AdFormat2.INTERSTITIAL,
            placement.orEmpty(),
            price,
            adHolder
        )
    }

    /** Sends a win notice for this ad. */
    @Keep
    fun sendWinNotice() {
        // Uses the stored bidPrice rather than a passed price, and a null placement is sent as an
        // empty string.
        AdNoticeSender.sendWinNotice(
            AdFormat2.INTERSTITIAL,
            placement.orEmpty(),
            bidPrice,
            adHolder
        )
    }

    /** Sets the listener for ad events on this ad instance. */
    @Keep
    fun setListener(listener: CrackleAdListener) {
        // Only affects loads and shows started after this call, since the listener is read when
        // those calls are made.
        this.listener = listener
    }

    /** Records the mediation rate and uses it as this ad's bid price. */
    @Keep
    fun sfp(rate: Double) {
        // The set is already synchronized, and the explicit block on it keeps the add consistent
        // with any code iterating it under the same lock.
        synchronized(mediationRate) {
            mediationRate.add(rate)
        }
        bidPrice = rate
    }

    companion object {
        /**
         * Shared by all instances and passed to AdsHelperBridge.cacheRequest, which can use it to
         * tell whether a load is running.
         */
        @JvmField val loadInProgress = AtomicBoolean(false)
        /**
         * Keeps each distinct rate once, in first-seen order; a repeated rate passed to sfp is not
         * added again.
         */
        @JvmField val mediationRate: MutableSet<Double> = Collections.synchronizedSet(LinkedHashSet<Double>())
        /** Action that launches the new activity after a URL reload. */
        @JvmField var onReloadCallback: Runnable = Runnable {}
        /** Number of URL reloads seen by [onUrlReloaded]. */
        @JvmField var adReloadCount = 0

        /**
         * On a URL reload, either runs launchNewActivity at once or shows a ready interstitial in
         * its place, keeping launchNewActivity in onReloadCallback for the show path. If the last
         * launch was under 30 s ago, the activity is launched directly and nothing is counted.
         * Otherwise the reload is counted; below urlReloadThreshold the activity is launched at
         * once. For example, with a threshold of 3, the first two reloads launch directly and the
         * third shows an ad if one is ready.
         */
        @Keep
        fun onUrlReloaded(activity: Activity, url: String, launchNewActivity: Runnable) {
            // The 30_000L window is measured against AdStatsRecorder.lastLaunchTime, so reloads in
            // quick succession skip both counting and ads.
            if (System.currentTimeMillis() - AdStatsRecorder.lastLaunchTime.get() < 30_000L) {
                launchNewActivity.run()
                return
            }
            // The URL is stored before any branch, so it is set even when the activity is launched
            // directly.
            AdCacheManager.reloadUrl = url
            // The count is never reset here, so once it reaches the threshold every later reload
            // tries to show an ad.
            adReloadCount++
            onReloadCallback = launchNewActivity
            // A fresh instance without a placement, so it uses the default interstitial ad unit
            // and a bidPrice of 0.0 for isReady and showAd.
            val ad = CrackleInterstitialAd(activity)
            // Below the threshold the callback is run and cleared, so onReloadCallback holds a
            // pending launch only when an ad is shown.
            if (adReloadCount < AdCacheManager.config.urlReloadThreshold) {
                launchNewActivity.run()
                onReloadCallback = Runnable {}
            } else if (ad.isReady()) {
                ad.showAd(activity)
            } else {
                launchNewActivity.run()
                onReloadCallback = Runnable {}
            }
        }

        /** Caches an interstitial for [adUnitInfo] (loadAdDefaults with its defaults). */
        internal fun startLoad(context: Context, adUnitInfo: AdUnitInfo) = loadAdDefaults(context, adUnitInfo)

        /** Starts loading an interstitial for [adUnitInfo]. */
        fun loadAdDefaults(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = System.currentTimeMillis().toString(),
            listener: CrackleAdListener? = null,
            adPrice: Double = 0.0,
            replaceAdOnLoad: Boolean = false,
            onAdLoadCompleted: () -> Unit = {},
            repeatedCallCount: Int = 0
        ) {
            // cacheRequest gets two continuations into the waterfall: the first forces
            // replaceAdOnLoad to true, the second keeps the caller's value. Both start at retry 0,
            // index 0 and without a bidding round, with the incoming bid as the in-app bid.
            AdsHelperBridge.cacheRequest(
                adUnitInfo, null, listener, replaceAdOnLoad, loadInProgress,
                { bid ->
                    selectSsps(
                        context, adUnitInfo, adRequestId, listener, adPrice,
                        true, onAdLoadCompleted, 0, 0,
                        bid, false, AdErrors.internalError, repeatedCallCount
                    )
                },
                { bid ->
                    selectSsps(
                        context, adUnitInfo, adRequestId, listener, adPrice,
                        replaceAdOnLoad, onAdLoadCompleted, 0, 0,
                        bid, false, AdErrors.internalError, repeatedCallCount
                    )
                }
            )
            // The request is recorded as soon as cacheRequest returns, whether or not any SSP is
            // later tried.
            AdStatsRecorder.recordRequest(adUnitInfo.unitId)
        }

        /**
         * Picks the SSPs still eligible for adUnitInfo and starts the next batch of loads from
         * currentIndex, or finishes the chain when none are left. freqCapCounter carries the
         * repeat count from loadAdDefaults, and isAdMetaRequested marks that the bidding round has
         * already run. An SSP must be listed in the ad unit, not keyed "13", support interstitials
         * or bidding, have an ad unit at the highest of adPrice, the bid price and the floor, and
         * not be frequency capped.
         */
        fun selectSsps(context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, adPrice: Double, replaceAdOnLoad: Boolean, onAdLoadCompleted: () -> Unit, retryCount: Int, currentIndex: Int, crackleInAppBid: AdMetadata, isAdMetaRequested: Boolean, adsError: AdsError, freqCapCounter: Int) {
            // Filter SSPs based on criteria
            val filteredSsps = synchronized(AdCacheManager.sspMap) {
                // The floor passed to hasFloorPriceAdUnit is the highest of the three prices; for
                // example adPrice 0.5, bid 1.2 and floor 0.8 check against 1.2.
                AdCacheManager.sspMap.entries.filter { adUnitInfo.sspIds.contains(it.key) }
                            .filter { it.key != "13" }
                            .filter { entry -> entry.value.isInterstitialSupported() || entry.value.isBidSupported() }
                            .filter { entry -> hasFloorPriceAdUnit(adUnitInfo, context, entry.key, maxOf(adPrice, crackleInAppBid.price, adUnitInfo.floorPrice)) }
                            .filter { !FreqCapHelper.isFreqCapped(it.key, adUnitInfo) }
            }.takeIf { it.isNotEmpty() }
    
            // Handle case when no SSPs are available
            if (filteredSsps == null) {
                // With a 200 ms delay and 20 retries, an empty SSP list is rechecked for about 4 s
                // before loadWithSsps is called with zero counts.
                if (retryCount < 20) {
                    // Retry after a delay
                    AdCacheManager.handler.postDelayed({
                        // retryStage adds one to retryCount, which is what lets this loop end at
                        // 20.
                        retryStage(
                            context, adUnitInfo, adRequestId, listener, adPrice, 
                            replaceAdOnLoad, onAdLoadCompleted, retryCount, currentIndex, 
                            crackleInAppBid, isAdMetaRequested, adsError, freqCapCounter
                        )
                    }, 200)
                } else {
                    // Give up on the waterfall
                    loadWithSsps(
                        context, adUnitInfo, adRequestId, listener, adPrice, 
                        replaceAdOnLoad, onAdLoadCompleted, currentIndex, 0, 0, 
                        0.0, crackleInAppBid, isAdMetaRequested, "", freqCapCounter, null
                    )
                }
                // Returning here keeps the empty list from reaching the sort and load steps below.
                return
            }
    
            // Run a bidding round first when no in-app bid is present
            if (adUnitInfo.parallelCount == 1 && crackleInAppBid.bidderName.isEmpty() && !isAdMetaRequested) {
                // Only bidding-capable SSPs from the filtered list take part in the bidding round.
                val bidders = filteredSsps.filter { it.value.isBidSupported() }.map { it.value }
                if (bidders.isNotEmpty()) {
                    // The empty request id here is used instead of adRequestId for the
                    // bidding-round sort.
                    val sortedSsps = BidPriceCalculator.sortSspSelection(
                        bidders, adUnitInfo, "", 
                        crackleInAppBid, adPrice
                    )
                    // Both outcomes re-enter selectSsps with isAdMetaRequested true, so the
                    // bidding round runs once per chain: a failure keeps the old bid and passes
                    // the error on, a success replaces the in-app bid.
                    BidLoader.loadBids(
                        context, sortedSsps, adUnitInfo, replaceAdOnLoad,
                        { error ->
                            selectSsps(
                                context, adUnitInfo, adRequestId, listener, adPrice, 
                                replaceAdOnLoad, onAdLoadCompleted, retryCount, currentIndex, 
                                crackleInAppBid, true, error, freqCapCounter
                            )
                        },
                        { bid ->
                            selectSsps(
                                context, adUnitInfo, adRequestId, listener, adPrice, 
                                replaceAdOnLoad, onAdLoadCompleted, retryCount, currentIndex, 
                                bid, true, adsError, freqCapCounter
                            )
                        }
                    )
                    // When bids were requested, the waterfall below waits for the re-entered call.
                    return
                }
                // No bidders, continue to normal waterfall
            }
    
            // Waterfall SSPs; bidders are excluded when loading one at a time
            val ssps = when (adUnitInfo.parallelCount) {
                // With one SSP at a time, bidders are left out of the waterfall list, since they
                // take part through the in-app bid instead.
                1 -> filteredSsps.filter { !it.value.isBidSupported() }.map { it.value }
                else -> filteredSsps.map { it.value }
            }
            
            // Sort SSPs based on price
            val sortedSsps = BidPriceCalculator.sortSspSelection(
                ssps, adUnitInfo, adRequestId, 
                crackleInAppBid, adPrice
            )
    
            // Get bidders for the SSP sequence
            val bidders = filteredSsps.filter { 
                // Bidders other than the current bid winner are listed only to build the sequence
                // string; they are not loaded from this list.
                it.value.isBidSupported() && it.value.name != crackleInAppBid.bidderName 
            }.map { it.value }
    
            // Build the SSP sequence string
            val sspSequence = if (adUnitInfo.parallelCount == 1) {
                // Names are concatenated with no separator: the bid winner, then the sorted
                // waterfall, then the other bidders; for example winner A, waterfall B and C and
                // bidder D give "ABCD".
                buildString {
                    append(crackleInAppBid.bidderName)
                    sortedSsps.forEach { append(it.ssp.name) }
                    bidders.forEach { append(it.name) }
                }
            } else {
                // With parallel loading the sequence holds only the sorted SSP names.
                sortedSsps.joinToString(separator = "") { it.ssp.name }
            }
    
            // The bid winner counts as one extra slot, so three sorted SSPs plus a bid give
            // sspSize 4; fallbackLoad uses this as its target count.
            val sspSize = sortedSsps.size + if (crackleInAppBid.bidderName.isNotEmpty()) 1 else 0
    
            // Load ads
            if (currentIndex < sortedSsps.size) {
                // Up to parallelCount SSPs are started at once from currentIndex; for example
                // parallelCount 2 at index 0 starts SSPs 0 and 1.
                val batchSize = adUnitInfo.parallelCount
                val endIndex = currentIndex + batchSize
                
                // If parallelCount were 0, this range would be empty and nothing would load for
                // this index.
                for (i in currentIndex until endIndex) {
                    // getOrNull stops the batch at the end of the list, so a last batch can be
                    // shorter than parallelCount.
                    val nextSsp = sortedSsps.getOrNull(i) ?: break
                    
                    // Load the next SSP of the batch
                    loadSsp(
                        nextSsp.ssp, context, adUnitInfo, adRequestId, listener, adPrice, 
                        replaceAdOnLoad, onAdLoadCompleted, i, sortedSsps.size, 
                        sspSize, nextSsp.price, crackleInAppBid, isAdMetaRequested, 
                        sspSequence, freqCapCounter, null
                    )
                }
            } else {
                // Exhausted all SSPs
                if (crackleInAppBid.isValid()) {
                    // Try the bid's original SSP
                    val newSsp = filteredSsps.find { it.key == crackleInAppBid.bidderName }
                    // The bid winner is looked up only among the filtered SSPs, so a capped or
                    // unsupported winner is skipped and the chain ends below.
                    if (newSsp != null) {
                        // The winner is loaded at the bid's own price, with currentIndex already
                        // at or past the end of the list.
                        loadSsp(
                            newSsp.value, context, adUnitInfo, adRequestId, listener, 
                            adPrice, replaceAdOnLoad, onAdLoadCompleted, currentIndex, 
                            sortedSsps.size, sspSize, crackleInAppBid.price, crackleInAppBid, 
                            isAdMetaRequested, sspSequence, freqCapCounter, null
                        )
                        // Returning keeps loadWithSsps from running while the winner's load is
                        // still pending.
                        return
                    }
                }
                
                // Nothing left to load
                loadWithSsps(
                    context, adUnitInfo, 
                    adRequestId, listener, adPrice, 
                    replaceAdOnLoad, onAdLoadCompleted, currentIndex, 
                    sortedSsps.size, sspSize, 0.0, crackleInAppBid, 
                    isAdMetaRequested, "", freqCapCounter, null
                )
            }
        }
    
        /**
         * Resolves the ad unit id for one SSP and starts its load. A bidder loaded alone uses the
         * in-app bid's ad unit, and other SSPs look one up at appPopup. With no id and no bidInfo,
         * the slot is passed on or counted. A bidder in parallel mode first fetches its own bid
         * and loads on success or is counted as done on failure.
         */
        fun loadSsp(ssp: SSP, context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, adPrice: Double, replaceAdOnLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, sortedSspSize: Int, sspSize: Int, appPopup: Double, crackleInAppBid: AdMetadata, isAdMetaRequested: Boolean, sspSequence: String, freqCapCounter: Int, bidInfo: BidInfo?) {
            // For a bidder with parallelCount 1 the id comes from crackleInAppBid, which
            // selectSsps set from the bidding round.
            val adUnitId = when {
                ssp.isBidSupported() && adUnitInfo.parallelCount == 1 -> crackleInAppBid.adUnitId
                else -> getAdUnitId(adUnitInfo, context, ssp.name, appPopup)
            }
    
            // bidInfo carries its own ad unit, so an empty id only ends the slot when there is no
            // bidInfo.
            if (adUnitId.isEmpty() && bidInfo == null) {
                if (adUnitInfo.parallelCount == 1) {
                    // A fresh flag lets onSspResult always act here, moving a one-at-a-time chain
                    // on to the next SSP or the bid winner.
                    onSspResult(AtomicBoolean(false), ssp.name, context, adUnitInfo, adRequestId, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, bidInfo)
                }
                // The empty slot still counts toward fallbackLoad's target, so the request can
                // finish once every slot has reported.
                fallbackLoad(context, adUnitInfo, adRequestId, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize, appPopup, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, bidInfo)
                return
            }
    
            // In parallel mode a bidder asks for its own bid at appPopup instead of using the
            // shared in-app bid.
            if (ssp.isBidSupported() && adUnitInfo.parallelCount != 1) {
                // The one-item list makes this a single-SSP bid request; the bid it returns
                // supplies the ad unit and price for the load.
                BidLoader.loadBids(
                    context, 
                    listOf(SspBid(ssp, appPopup)), 
                    adUnitInfo, 
                    replaceAdOnLoad,
                    {
                        // A failed bid counts as a finished slot, the same as an SSP with no ad
                        // unit.
                        fallbackLoad(context, adUnitInfo, adRequestId, listener, adPrice,
                            replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize,
                            appPopup, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, bidInfo)
                    },
                    { bid ->
                        loadFromSsp(
                            ssp, context, adUnitInfo, adRequestId, listener, adPrice,
                            replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize,
                            isAdMetaRequested, sspSequence, freqCapCounter, bidInfo,
                            bid.adUnitId, bid.price, bid, false
                        )
                    }
                )
            } else {
                // bidInfo's ad unit takes precedence over the looked-up id, and frequency capping
                // is recorded only for non-bidding SSPs.
                loadFromSsp(
                    ssp, context, adUnitInfo, adRequestId, listener, adPrice,
                    replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize,
                    isAdMetaRequested, sspSequence, freqCapCounter, bidInfo,
                    bidInfo?.adUnitId ?: adUnitId, appPopup, crackleInAppBid, !ssp.isBidSupported()
                )
            }
        }    

        /**
         * Issues one interstitial request to ssp and records it. The listener from buildRequest
         * carries the chain state, so the SSP's callbacks can continue the waterfall. bidInfo's
         * six parameters, or the bid's payload, go to the SSP as extra bid data.
         */
        fun loadFromSsp(ssp: SSP, context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, adPrice: Double, replaceAdOnLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, sortedSspSize: Int, sspSize: Int, isAdMetaRequested: Boolean, sspSequence: String, freqCapCounter: Int, bidInfo: BidInfo?, crackleAdUnitId: String, appPopup: Double, crackleInAppBid: AdMetadata, addFreqCap: Boolean) {
            // Taken before the request so the listener can measure load time from this point.
            val loadTime = System.currentTimeMillis()
            // This local listener is the per-request InterstitialAdListener2 and shadows the
            // caller's listener, which is passed into it.
            val listener = buildRequest(
                ssp.name, context, adUnitInfo, adRequestId, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, loadTime, bidInfo, true
            )
    
            // Built for the SSP to call back with bid data for this ad unit.
            val onBid = SspRequestLambda(context, adUnitInfo, ssp, bidInfo)
            val sspPriceLambda = SspPriceLambda(adUnitInfo, ssp)
            
            // listOfNotNull drops missing parameters, so the list holds only those of the six that
            // are set; with no bidInfo the bid payload is sent.
            val bidExtraParams: Any = bidInfo?.let {
                listOfNotNull(it.firstParam, it.secondParam, it.thirdParam, it.fourthParam, it.fifthParam, it.sixthParam)
            } ?: crackleInAppBid.payload
    
            // SSPs with FSN support get a second ad unit id from getAdUnitId with the extra flag,
            // and the others get an empty string.
            ssp.loadInterstitialAd(context, crackleAdUnitId, listener, onBid, sspPriceLambda, appPopup, bidExtraParams, AdCacheManager.buildLoadParams(context, ssp, crackleAdUnitId, adPrice, sspSequence, replaceAdOnLoad), adUnitInfo.extras, when { ssp.isFSNSupported() -> getAdUnitId(adUnitInfo, context, ssp.name, appPopup, true) else -> "" }, adUnitInfo.unitId)

            // Frequency capping counts only loads marked by loadSsp, so bid-based loads do not use
            // up an SSP's cap.
            if (addFreqCap) {
                FreqCapHelper.recordAdLoad(ssp.name, adUnitInfo)
            }
            // Recorded after the request is issued, together with whether it replaces a cached ad.
            AdStatsRecorder.recordSspRequest(adUnitInfo.unitId, ssp.name, replaceAdOnLoad)
        }

        /** Continues the load once the expected number of SSP results for the request has arrived. */
        fun fallbackLoad(context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, adPrice: Double, replaceAdOnLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, sortedSspSize: Int, sspSize: Int, appPopup: Double, crackleInAppBid: AdMetadata, isAdMetaRequested: Boolean, sspSequence: String, freqCapCounter: Int, bidInfo: BidInfo?) {
            // Every finished slot of this request id adds one, whether it failed, had no ad unit
            // or timed out.
            RequestCounter.increment(adRequestId)
            // The target is sspSize with one SSP at a time, and otherwise the batch size capped at
            // sspSize; for example sspSize 5 with parallelCount 3 gives 3.
            val freqCapLimit = if (adUnitInfo.parallelCount == 1) sspSize else minOf(sspSize, adUnitInfo.parallelCount)
            // An exact match fires once per round, and the reset lets a later round of the same
            // request id count from zero again.
            if (RequestCounter.count(adRequestId) == freqCapLimit) {
                RequestCounter.reset(adRequestId)
                loadWithSsps(context, adUnitInfo, adRequestId, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize, appPopup, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, bidInfo)
            }
        }

        /**
         * Called from the 200 ms delay in selectSsps; it only raises retryCount by one and runs
         * the selection again.
         */
        fun retryStage(context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, adPrice: Double, replaceAdOnLoad: Boolean, onAdLoadCompleted: () -> Unit, retryCount: Int, currentIndex: Int, crackleInAppBid: AdMetadata, isAdMetaRequested: Boolean, adsError: AdsError, freqCapCounter: Int) {
            selectSsps(context, adUnitInfo, adRequestId, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, retryCount + 1, currentIndex, crackleInAppBid, isAdMetaRequested, adsError, freqCapCounter)
        }

        /**
         * Ends a load chain. Without bidInfo, an in-house ad at the higher of adPrice and the
         * floor is loaded through the SSP keyed "13", passed as bidInfo. A later end of that load
         * has bidInfo set and skips this step.
         */
        fun loadWithSsps(context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, adPrice: Double, replaceAdOnLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, sortedSspSize: Int, sspSize: Int, appPopup: Double, crackleInAppBid: AdMetadata, isAdMetaRequested: Boolean, sspSequence: String, freqCapCounter: Int, bidInfo: BidInfo?) {
            if (bidInfo == null) {
                // Math.max keeps the floor price as the lower bound; for example adPrice 0.3 and
                // floor 0.5 look for an in-house ad at 0.5.
                val cachedBid = selectInHouseAd(adUnitInfo, Math.max(adPrice, adUnitInfo.floorPrice))
                if (cachedBid != null) {
                    val ssp = synchronized(AdCacheManager.sspMap) {
                        AdCacheManager.sspMap["13"]
                    }
                    // If no SSP is registered under "13", the in-house ad is skipped and the chain
                    // ends normally.
                    if (ssp != null) {
                        loadSsp(ssp, context, adUnitInfo, adRequestId, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize, appPopup, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, cachedBid)
                        return
                    }
                }
            }
            // freqCapCounter below 2 allows at most two more full loads per chain, at counters 1
            // and 2, each delayed by SdkCore.getRetryDelay for its count.
            if (AdCacheManager.isCacheFull(adUnitInfo) && freqCapCounter < 2) {
                AdCacheManager.handler.postDelayed({ retryLoad(context, adUnitInfo, adRequestId, listener, adPrice, freqCapCounter) }, SdkCore.getRetryDelay(freqCapCounter + 1))
            }
            // The completion callback runs only when the load was replacing a cached ad.
            if (replaceAdOnLoad) {
                onAdLoadCompleted()
            }
        }

        /**
         * Starts a fresh load for the same request id with the repeat count raised by one;
         * replaceAdOnLoad and onAdLoadCompleted go back to their defaults.
         */
        fun retryLoad(context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, adPrice: Double, freqCapCounter: Int) {
            loadAdDefaults(context, adUnitInfo, adRequestId, listener, adPrice, repeatedCallCount = freqCapCounter + 1)
        }

        /**
         * Timeout for parallel loads. It does nothing if an ad has already been returned for this
         * request id or this listener has already reported. Otherwise it marks the listener as
         * reported and ends the chain with a price of 0.0.
         */
        fun onTimeout(adRequestId: String, isAdStatusReturned: AtomicBoolean, context: Context, adUnitInfo: AdUnitInfo, listener: CrackleAdListener?, adPrice: Double, replaceAdOnLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, sortedSspSize: Int, sspSize: Int, crackleInAppBid: AdMetadata, isAdMetaRequested: Boolean, sspSequence: String, freqCapCounter: Int, bidInfo: BidInfo?) {
            // getAndSet both checks and claims the flag, so this timeout and the listener's own
            // result can't both act.
            if (AdReturnedTracker.isAdReturned(adRequestId) || isAdStatusReturned.getAndSet(true)) return
            loadWithSsps(context, adUnitInfo, adRequestId, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize, 0.0, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, bidInfo)
        }

        /**
         * Creates the listener for one SSP request and, unless a timeout of 0 or a bidInfo rules
         * it out, schedules the load timeout on the main looper. The isAdStatusReturned flag is
         * shared by the listener and the timeout, so whichever comes first handles the result.
         */
        fun buildRequest(sspName: String, context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, adPrice: Double, replaceAdOnLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, sortedSspSize: Int, sspSize: Int, crackleInAppBid: AdMetadata, isAdMetaRequested: Boolean, sspSequence: String, freqCapCounter: Int, loadTime: Long, bidInfo: BidInfo?, scheduleTimeout: Boolean): InterstitialAdListener2 {
            val isAdStatusReturned = AtomicBoolean(false)
            // In-house loads carrying bidInfo, and ad units with a 0 timeout, get no timer.
            if (adUnitInfo.adLoadTimeout != 0L && bidInfo == null) {
                if (scheduleTimeout) {
                    // One at a time, each SSP gets its own timer that moves the waterfall on; in
                    // parallel mode only the SSP at index 0 arms the timer.
                    if (adUnitInfo.parallelCount == 1) {
                        Handler(Looper.getMainLooper()).postDelayed({ onDelayedLoad(isAdStatusReturned, sspName, context, adUnitInfo, adRequestId, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, bidInfo) }, adUnitInfo.adLoadTimeout)
                    } else if (currentIndex == 0) {
                        Handler(Looper.getMainLooper()).postDelayed({ onTimeout(adRequestId, isAdStatusReturned, context, adUnitInfo, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, bidInfo) }, adUnitInfo.adLoadTimeout)
                    }
                }
            }
            // Passes every piece of chain state on, so the listener's callbacks can resume the
            // waterfall exactly where this request left it.
            return InterstitialAdListener2(adRequestId, crackleInAppBid, sspName, replaceAdOnLoad, onAdLoadCompleted, isAdStatusReturned, adUnitInfo, loadTime, context, listener, adPrice, currentIndex, sortedSspSize, sspSize, isAdMetaRequested, sspSequence, freqCapCounter, bidInfo)
        }

        /**
         * Advances the waterfall after one SSP fails or times out, at most once per flag and only
         * while no ad has been returned for the request. When replacing a cached ad, a valid bid
         * from another SSP is tried first. Otherwise the next index is selected with the bid reset
         * for this SSP, and the bid winner is tried last. If no case matches, nothing runs.
         */
        fun onSspResult(isAdStatusReturned: AtomicBoolean, sspName: String, context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, adPrice: Double, replaceAdOnLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, sortedSspSize: Int, sspSize: Int, crackleInAppBid: AdMetadata, isAdMetaRequested: Boolean, sspSequence: String, freqCapCounter: Int, bidInfo: BidInfo?) {
            // The same check-and-claim as onTimeout keeps repeated failures from advancing the
            // chain more than once.
            if (AdReturnedTracker.isAdReturned(adRequestId) || isAdStatusReturned.getAndSet(true)) return
            when {
                // The bid winner is loaded with replaceAdOnLoad forced to true and at the bid's
                // price; if the winner is missing from sspMap, let skips the load.
                replaceAdOnLoad && crackleInAppBid.isValid() && crackleInAppBid.bidderName != sspName -> synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[crackleInAppBid.bidderName] }?.let { loadSsp(it, context, adUnitInfo, adRequestId, listener, adPrice, true, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize, crackleInAppBid.price, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, bidInfo) }
                // retryCount restarts at 0 for the next index, and resetBidForSsp gets the bid for
                // the SSP that just failed.
                currentIndex < sortedSspSize - 1 -> selectSsps(context, adUnitInfo, adRequestId, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, 0, currentIndex + 1, crackleInAppBid.resetBidForSsp(sspName), isAdMetaRequested, AdErrors.internalError, freqCapCounter)
                // Reached only at the last index, so the bid winner is tried once the waterfall
                // list is used up.
                crackleInAppBid.isValid() && crackleInAppBid.bidderName != sspName -> synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[crackleInAppBid.bidderName] }?.let { loadSsp(it, context, adUnitInfo, adRequestId, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize, crackleInAppBid.price, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, bidInfo) }
            }
        }

        /**
         * Timeout for one-at-a-time loads: it advances the waterfall like a failure and also
         * counts the slot toward fallbackLoad.
         */
        fun onDelayedLoad(isAdStatusReturned: AtomicBoolean, sspName: String, context: Context, adUnitInfo: AdUnitInfo, adRequestId: String, listener: CrackleAdListener?, adPrice: Double, replaceAdOnLoad: Boolean, onAdLoadCompleted: () -> Unit, currentIndex: Int, sortedSspSize: Int, sspSize: Int, crackleInAppBid: AdMetadata, isAdMetaRequested: Boolean, sspSequence: String, freqCapCounter: Int, bidInfo: BidInfo?) {
            // Read before onSspResult, because onSspResult sets the flag and would otherwise hide
            // whether this timeout was the first to act.
            val isPending = !AdReturnedTracker.isAdReturned(adRequestId) && !isAdStatusReturned.get()
            onSspResult(isAdStatusReturned, sspName, context, adUnitInfo, adRequestId, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, bidInfo)
            // Only a timeout that won the flag counts the slot, so a result that arrived first is
            // not counted twice.
            if (isPending) fallbackLoad(context, adUnitInfo, adRequestId, listener, adPrice, replaceAdOnLoad, onAdLoadCompleted, currentIndex, sortedSspSize, sspSize, 0.0, crackleInAppBid, isAdMetaRequested, sspSequence, freqCapCounter, bidInfo)
        }
    }
}
