/*
 * Runs the ad waterfall for banner/unified and native formats. It takes the eligible SSPs from the
 * shared Utils.sspMap, ranks them by price and loads one or several at a time. When a load fails
 * or times out, it moves on to the next source, the in-app bid's SSP, the in-house fallback or a
 * delayed fresh request. requestAd and requestBannerAd start through a frequency-cap check, then
 * requestWaterfall and requestNativeWaterfall pick sources for loadInternal and
 * loadNativeInternal, which pass the SSP a listener built by createBidRequest or createRequest.
 * Failures come back through onSspLoadFailed and onNativeSspLoadFailed and a per-request error
 * count in FullScreenErrorCounter. Each attempt carries an AtomicBoolean that timeouts and failure
 * handlers claim with getAndSet, and all of them stop once AdReturnedTracker reports the request
 * id as returned.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.BidPriceCalculator

import tech.jalvalor.core_sdk.core.AdCacheUtils

import tech.jalvalor.core_sdk.core.SdkCore

import tech.jalvalor.core_sdk.core.FullScreenErrorCounter

import android.content.Context
import android.os.Handler
import android.os.Looper
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdReturnedTracker
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.core.BidLoader
import tech.jalvalor.core_sdk.core.FreqCapHelper
import tech.jalvalor.core_sdk.core.FrequencyCapper
import tech.jalvalor.core_sdk.core.SspBid
import tech.jalvalor.core_sdk.core.Utils
import tech.jalvalor.core_sdk.core.selectInHouseAd
import tech.jalvalor.core_sdk.core.getAdUnitId
import tech.jalvalor.core_sdk.core.hasFloorPriceAdUnit
import tech.jalvalor.core_sdk.core.isValid
import tech.jalvalor.core_sdk.core.resetBidForSsp
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A singleton with no fields of its own. State shared between calls lives in Utils.sspMap,
 * FullScreenErrorCounter (keyed by adRequestId), AdReturnedTracker and the AtomicBoolean created
 * for each attempt.
 */
object CrackleAdLoader2 {

    /**
     * Factory and scheduling helpers. They hold no state, and instance work goes through
     * CrackleAdLoader2.
     */
        fun createRequest(
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            isLoadInBackground: Boolean,
            onAdLoadCompleted: () -> Unit,
            currLoadCount: Int,
            totalSources: Int,
            count: Int,
            crackleInAppBid: AdMetadata,
            isBidRequested: Boolean,
            sspSequence: String,
            waterfallCount: Int,
            startTime: Long
        ): AdViewListener {
            // One flag per native load attempt. The delayed timeout path claims it through
            // onNativeSspLoadFailed or retryIfNotReturned with getAndSet(true), so it acts at most
            // once per flag. The same object is passed to the returned AdViewListener.
            val isAdStatusReturned = AtomicBoolean(false)
            // A zero delayMs means no timeout is armed, and the SSP's own callbacks are the only
            // way the attempt ends.
            if (adUnitInfo.delayMs != 0L) {
                // With loadMode 1 (one source at a time), the timeout is treated as this SSP
                // failing, so the chain moves to the next source. With other modes, only the first
                // slot (currLoadCount 0) arms a timer, and that timer goes straight to a delayed
                // retry of the whole request.
                if (adUnitInfo.loadMode == 1) {
                    val runnable = Runnable {
                        dispatchNativeSspLoad(
                            isAdStatusReturned,
                            sspName,
                            context,
                            adUnitInfo,
                            adRequestId,
                            crackleAdViewAdListener,
                            adUnitFloorBid,
                            isLoadInBackground,
                            onAdLoadCompleted,
                            currLoadCount,
                            totalSources,
                            count,
                            crackleInAppBid,
                            isBidRequested,
                            sspSequence,
                            waterfallCount
                        )
                    }
                    // A new main-looper Handler is created for each post. The runnable is never
                    // cancelled here, so if the listener has already finished, the timer relies on
                    // the returned-flag checks inside dispatchNativeSspLoad to do nothing.
                    Handler(Looper.getMainLooper()).postDelayed(runnable, adUnitInfo.delayMs)
                } else if (currLoadCount == 0) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        retryIfNotReturned(
                            adRequestId,
                            isAdStatusReturned,
                            context,
                            adUnitInfo,
                            crackleAdViewAdListener,
                            adUnitFloorBid,
                            isLoadInBackground,
                            onAdLoadCompleted,
                            waterfallCount
                        )
                    }, adUnitInfo.delayMs)
                }
            }
            // Built after the timer is armed and carrying the same isAdStatusReturned instance, so
            // the timer and this listener are tied to the same attempt.
            return AdViewListener(
                adRequestId,
                crackleInAppBid,
                sspName,
                isLoadInBackground,
                onAdLoadCompleted,
                isAdStatusReturned,
                adUnitInfo,
                startTime,
                context,
                crackleAdViewAdListener,
                adUnitFloorBid,
                currLoadCount,
                totalSources,
                count,
                isBidRequested,
                sspSequence,
                waterfallCount
            )
        }

        /**
         * Banner/unified counterpart of createRequest, which also carries the formats and an
         * optional BidInfo.
         */
        fun createBidRequest(
            sspName: String,
            context: Context,
            adFormat: List<AdFormat2>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            isLoadInBackground: Boolean,
            onAdLoadCompleted: () -> Unit,
            currLoadCount: Int,
            totalSources: Int,
            count: Int,
            crackleInAppBid: AdMetadata,
            isBidRequested: Boolean,
            sspSequence: String,
            waterfallCount: Int,
            startTime: Long,
            bidInfo: BidInfo?
        ): AdViewFallbackListener {
            // The per-attempt flag that the timeout path claims with getAndSet through
            // onSspLoadFailed or loadIfNotReturned.
            val isAdStatusReturned = AtomicBoolean(false)
            // No timer is armed when bidInfo is present, so loads made from ready bid markup end
            // only through their listener.
            if (adUnitInfo.delayMs != 0L && bidInfo == null) {
                if (adUnitInfo.loadMode == 1) {
                    val runnable = Runnable {
                        dispatchSspLoad(
                            isAdStatusReturned,
                            sspName,
                            context,
                            adFormat,
                            adUnitInfo,
                            adRequestId,
                            crackleAdViewAdListener,
                            adUnitFloorBid,
                            isLoadInBackground,
                            onAdLoadCompleted,
                            currLoadCount,
                            totalSources,
                            count,
                            crackleInAppBid,
                            isBidRequested,
                            sspSequence,
                            waterfallCount,
                            bidInfo
                        )
                    }
                    // After delayMs, dispatchSspLoad treats the silence as a failure of this SSP,
                    // unless the request was already returned or the flag was already set.
                    Handler(Looper.getMainLooper()).postDelayed(runnable, adUnitInfo.delayMs)
                } else if (currLoadCount == 0) {
                    // In parallel modes, only the slot with index 0 arms a timer. When it fires
                    // unclaimed, it runs loadAd, which either serves the in-house ad or schedules
                    // a retry.
                    Handler(Looper.getMainLooper()).postDelayed({
                        loadIfNotReturned(
                            adRequestId,
                            isAdStatusReturned,
                            context,
                            adFormat,
                            adUnitInfo,
                            crackleAdViewAdListener,
                            adUnitFloorBid,
                            isLoadInBackground,
                            onAdLoadCompleted,
                            currLoadCount,
                            totalSources,
                            count,
                            crackleInAppBid,
                            isBidRequested,
                            sspSequence,
                            waterfallCount,
                            bidInfo
                        )
                    }, adUnitInfo.delayMs)
                }
            }
            // The same isAdStatusReturned instance is handed to the listener together with every
            // argument needed to continue the waterfall.
            return AdViewFallbackListener(
                adRequestId,
                crackleInAppBid,
                sspName,
                isLoadInBackground,
                onAdLoadCompleted,
                isAdStatusReturned,
                adUnitInfo,
                startTime,
                context,
                adFormat,
                crackleAdViewAdListener,
                adUnitFloorBid,
                currLoadCount,
                totalSources,
                count,
                isBidRequested,
                sspSequence,
                waterfallCount,
                bidInfo
            )
        }

        /**
         * Ends a failed round. It schedules a fresh banner request only while Utils.isLoadFull
         * allows it and waterfallCount is at most 2, so rounds 0, 1 and 2 can each trigger one
         * more. The delay comes from SdkCore.getRetryDelay for the next round number.
         */
        fun scheduleRetry(
            context: Context,
            adUnitInfo: AdUnitInfo,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            isLoadInBackground: Boolean,
            onAdLoadCompleted: () -> Unit,
            waterfallCount: Int
        ) {
            if (Utils.isLoadFull(adUnitInfo) && waterfallCount <= 2) {
                Utils.handler.postDelayed({
                    retryRequestBannerAd(
                        context,
                        adUnitInfo,
                        crackleAdViewAdListener,
                        adUnitFloorBid,
                        waterfallCount
                    )
                }, SdkCore.getRetryDelay(waterfallCount + 1))
            }
            // The completion callback is called for background loads whether or not a retry was
            // scheduled.
            if (isLoadInBackground) {
                onAdLoadCompleted()
            }
        }

        /**
         * Native failure bookkeeping. Each call adds one error for adRequestId, and the retry runs
         * only when the count exactly reaches the number of sources that were running together.
         */
        fun scheduleLoad(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            isLoadInBackground: Boolean,
            onAdLoadCompleted: () -> Unit,
            waterfallCount: Int,
            count: Int
        ) {
            FullScreenErrorCounter.incrementErrorCount(adRequestId)
            // For example, with loadMode 3 and count 5, total = 3, so the third failure triggers
            // the retry. With loadMode 1 and count 4, all 4 sources must fail first.
            val total = if (adUnitInfo.loadMode != 1) minOf(count, adUnitInfo.loadMode) else count
            // Retry only once every parallel request of this ad request has failed
            if (FullScreenErrorCounter.getErrorCount(adRequestId) == total) {
                // The counter is cleared before the retry so that later failures for this id start
                // from zero and cannot trigger a second retry at the same total.
                FullScreenErrorCounter.removeErrorCount(adRequestId)
                scheduleRetry(context, adUnitInfo, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, waterfallCount)
            }
        }

        /**
         * Last step of a banner/unified round. When no bid markup is present, it tries an in-house
         * ad selected above the effective floor. Otherwise, or when none is available, it
         * schedules a new request and reports completion.
         */
        fun loadAd(
            context: Context,
            adFormat: List<AdFormat2>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            isLoadInBackground: Boolean,
            onAdLoadCompleted: () -> Unit,
            currLoadCount: Int,
            totalSources: Int,
            count: Int,
            selectedPriority: Double,
            crackleInAppBid: AdMetadata,
            isBidRequested: Boolean,
            sspSequence: String,
            waterfallCount: Int,
            bidInfo: BidInfo?
        ) {
            if (bidInfo == null) {
                // The floor is the higher of the caller's floor and the ad unit's floor. For
                // example, floors of 0.5 and 0.8 give 0.8.
                val inHouseBid = selectInHouseAd(adUnitInfo, maxOf(adUnitFloorBid, adUnitInfo.floorPrice))
                if (inHouseBid != null) {
                    // The in-house provider is looked up under this fixed registry key, which
                    // requestWaterfall leaves out of the normal waterfall.
                    val inHouseSspID = "13"
                    // Reads of sspMap are always made under its lock here, as in the waterfall
                    // filters, because the map is shared.
                    val sspProvider = synchronized(Utils.sspMap) { Utils.sspMap[inHouseSspID] }
                    if (sspProvider != null) {
                        // The in-house ad goes through the normal loadInternal path with its
                        // BidInfo, so its markup is used in place of an ad unit id and no timeout
                        // is armed.
                        CrackleAdLoader2.loadInternal(
                            sspProvider,
                            context,
                            adFormat,
                            adUnitInfo,
                            adRequestId,
                            crackleAdViewAdListener,
                            adUnitFloorBid,
                            isLoadInBackground,
                            onAdLoadCompleted,
                            currLoadCount,
                            totalSources,
                            count,
                            selectedPriority,
                            crackleInAppBid,
                            isBidRequested,
                            sspSequence,
                            waterfallCount,
                            inHouseBid
                        )
                        // Returning here skips the retry and the completion callback, so those are
                        // left to the in-house load's listener.
                        return
                    }
                }
            }
            // The retry limit here is waterfallCount below 2, one lower than in scheduleRetry. The
            // waterfall counter is passed as retryRequestAd's last argument, which raises it by
            // one for the new request.
            if (Utils.isLoadFull(adUnitInfo) && waterfallCount < 2) {
                Utils.handler.postDelayed({
                    retryRequestAd(
                        context,
                        adFormat,
                        adUnitInfo,
                        crackleAdViewAdListener,
                        adUnitFloorBid,
                        waterfallCount
                    )
                }, SdkCore.getRetryDelay(waterfallCount + 1))
            }
            // The background completion callback runs after the retry is merely scheduled, not
            // after it completes.
            if (isLoadInBackground) {
                onAdLoadCompleted()
            }
        }

        /**
         * Public entry point for a banner/unified request. Every default produces a foreground
         * request with a fresh time-based id at the first waterfall index.
         */
        fun requestAd(
            context: Context,
            adFormat: List<AdFormat2>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = System.currentTimeMillis().toString(),
            crackleAdViewAdListener: CrackleAdViewAdListener? = null,
            adUnitFloorBid: Double = 0.0,
            isLoadInBackground: Boolean = false,
            onAdLoadCompleted: () -> Unit = {},
            currLoadCount: Int = 0
        ) {
            // The actual load goes through one of the two task objects handed to FrequencyCapper.
            // The decision which one runs, and when, is made there, with sdkInitialized passed as
            // the gate flag.
            FrequencyCapper.checkFrequencyCap(adUnitInfo, crackleAdViewAdListener, null, isLoadInBackground, CrackleAdLoader.sdkInitialized, AdViewLoadTask(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, onAdLoadCompleted, currLoadCount), AdViewLoadWithFlagTask(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount))
            // The request is recorded for the ad unit on every call, separately from whichever
            // task the frequency-cap check chooses.
            AdStatsRecorder.recordRequest(adUnitInfo.adUnitId)
        }

        fun retryRequestAd(
            context: Context,
            adFormat: List<AdFormat2>,
            adUnitInfo: AdUnitInfo,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            currLoadCount: Int
        ) {
            // Each retry gets a new time-based adRequestId, so error counts and returned state
            // from the earlier request do not carry over.
            requestAd(
                context,
                adFormat,
                adUnitInfo,
                System.currentTimeMillis().toString(),
                crackleAdViewAdListener,
                adUnitFloorBid,
                currLoadCount = currLoadCount + 1
            )
        }

        /**
         * Native counterpart of requestAd. It passes CrackleAdLoader.adLoadInProgress as the gate
         * flag and uses the native task objects.
         */
        fun requestBannerAd(
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String = System.currentTimeMillis().toString(),
            crackleAdViewAdListener: CrackleAdViewAdListener? = null,
            adUnitFloorBid: Double = 0.0,
            isLoadInBackground: Boolean = false,
            onAdLoadCompleted: () -> Unit = {},
            currLoadCount: Int = 0
        ) {
            FrequencyCapper.checkFrequencyCap(adUnitInfo, crackleAdViewAdListener, null, isLoadInBackground, CrackleAdLoader.adLoadInProgress, AdViewLoadFailureLambda(context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, onAdLoadCompleted, currLoadCount), AdViewLoadFlagFailureLambda(context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount))
            AdStatsRecorder.recordRequest(adUnitInfo.adUnitId)
        }

        fun retryRequestBannerAd(
            context: Context,
            adUnitInfo: AdUnitInfo,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            currLoadCount: Int
        ) {
            // As in retryRequestAd, a new id is made and the passed counter is raised by one.
            requestBannerAd(context, adUnitInfo, System.currentTimeMillis().toString(), crackleAdViewAdListener, adUnitFloorBid, currLoadCount = currLoadCount + 1)
        }

        /**
         * Parallel-mode timeout for banner/unified loads. It continues only if the request is not
         * yet returned and this call is the first to claim the flag.
         */
        private fun loadIfNotReturned(
            adRequestId: String,
            isAdStatusReturned: AtomicBoolean,
            context: Context,
            adFormat: List<AdFormat2>,
            adUnitInfo: AdUnitInfo,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            isLoadInBackground: Boolean,
            onAdLoadCompleted: () -> Unit,
            currLoadCount: Int,
            totalSources: Int,
            count: Int,
            crackleInAppBid: AdMetadata,
            isBidRequested: Boolean,
            sspSequence: String,
            waterfallCount: Int,
            bidInfo: BidInfo?
        ) {
            // The || short-circuits, so when the request is already returned the flag is left
            // untouched.
            if (AdReturnedTracker.isAdReturned(adRequestId) || isAdStatusReturned.getAndSet(true)) return
            // A timeout in parallel mode skips the remaining sources and ends the round, passing a
            // priority of 0.0.
            loadAd(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, 0.0, crackleInAppBid, isBidRequested, sspSequence, waterfallCount, bidInfo)
        }

        /**
         * Native parallel-mode timeout. After claiming the flag, it schedules a retry of the whole
         * request.
         */
        private fun retryIfNotReturned(
            adRequestId: String,
            isAdStatusReturned: AtomicBoolean,
            context: Context,
            adUnitInfo: AdUnitInfo,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            isLoadInBackground: Boolean,
            onAdLoadCompleted: () -> Unit,
            waterfallCount: Int
        ) {
            if (AdReturnedTracker.isAdReturned(adRequestId) || isAdStatusReturned.getAndSet(true)) return
            scheduleRetry(context, adUnitInfo, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, waterfallCount)
        }

        /**
         * Sequential-mode timeout for banner/unified loads. It reads the pending state before
         * onSspLoadFailed claims the flag, because afterwards the flag would always read as set.
         */
        private fun dispatchSspLoad(
            isAdStatusReturned: AtomicBoolean,
            sspName: String,
            context: Context,
            adFormat: List<AdFormat2>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            isLoadInBackground: Boolean,
            onAdLoadCompleted: () -> Unit,
            currLoadCount: Int,
            totalSources: Int,
            count: Int,
            crackleInAppBid: AdMetadata,
            isBidRequested: Boolean,
            sspSequence: String,
            waterfallCount: Int,
            bidInfo: BidInfo?
        ) {
            val isPending = !AdReturnedTracker.isAdReturned(adRequestId) && !isAdStatusReturned.get()
            // This moves the chain to the next source, to the in-app bid SSP, or does nothing when
            // the flag was already claimed.
            CrackleAdLoader2.onSspLoadFailed(isAdStatusReturned, sspName, context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, crackleInAppBid, isBidRequested, sspSequence, waterfallCount, bidInfo)
            // The timeout counts as this SSP's failure, as a failed load does.
            if (isPending) CrackleAdLoader2.loadSspSequence(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, 0.0, crackleInAppBid, isBidRequested, sspSequence, waterfallCount, bidInfo)
        }

        /**
         * Native version of dispatchSspLoad. It reads the pending state first, then fails over,
         * then counts the error through scheduleLoad.
         */
        private fun dispatchNativeSspLoad(
            isAdStatusReturned: AtomicBoolean,
            sspName: String,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            isLoadInBackground: Boolean,
            onAdLoadCompleted: () -> Unit,
            currLoadCount: Int,
            totalSources: Int,
            count: Int,
            crackleInAppBid: AdMetadata,
            isBidRequested: Boolean,
            sspSequence: String,
            waterfallCount: Int
        ) {
            val isPending = !AdReturnedTracker.isAdReturned(adRequestId) && !isAdStatusReturned.get()
            // Uses the same order of steps as the banner version, so that the error is counted
            // only if this timeout found the attempt still open.
            CrackleAdLoader2.onNativeSspLoadFailed(isAdStatusReturned, sspName, context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, crackleInAppBid, isBidRequested, sspSequence, waterfallCount)
            // The timeout counts as this SSP's failure, as a failed load does.
            if (isPending) CrackleAdLoader2.scheduleLoad(context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, waterfallCount, count)
        }

        /**
         * Trampoline for the 200 ms polling in requestWaterfall. It raises retryCount by one on
         * each pass, and every other argument is passed through unchanged.
         */
        private fun retryWaterfall(
            loader: CrackleAdLoader2,
            context: Context,
            adFormat: List<AdFormat2>,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            isLoadInBackground: Boolean,
            onAdLoadCompleted: () -> Unit,
            retryCount: Int,
            currLoadCount: Int,
            crackleInAppBid: AdMetadata,
            isBidRequested: Boolean,
            adsError: AdsError,
            waterfallCount: Int
        ) { loader.requestWaterfall(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, retryCount + 1, currLoadCount, crackleInAppBid, isBidRequested, adsError, waterfallCount) }

        /**
         * Native trampoline for the polling in requestNativeWaterfall. It likewise raises
         * retryCount by one.
         */
        private fun retryNativeWaterfall(
            loader: CrackleAdLoader2,
            context: Context,
            adUnitInfo: AdUnitInfo,
            adRequestId: String,
            crackleAdViewAdListener: CrackleAdViewAdListener?,
            adUnitFloorBid: Double,
            isLoadInBackground: Boolean,
            onAdLoadCompleted: () -> Unit,
            retryCount: Int,
            currLoadCount: Int,
            crackleInAppBid: AdMetadata,
            isBidRequested: Boolean,
            adsError: AdsError,
            waterfallCount: Int
        ) { loader.requestNativeWaterfall(context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, retryCount + 1, currLoadCount, crackleInAppBid, isBidRequested, adsError, waterfallCount) }

    /**
     * Chooses and starts banner/unified sources for one step of a request. currLoadCount is the
     * index into the price-sorted list, and retryCount counts 200 ms polls while no SSP qualifies.
     */
    fun requestWaterfall(
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener?,
        adUnitFloorBid: Double,
        isLoadInBackground: Boolean,
        onAdLoadCompleted: () -> Unit,
        retryCount: Int,
        currLoadCount: Int,
        crackleInAppBid: AdMetadata,
        isBidRequested: Boolean,
        adsError: AdsError,
        waterfallCount: Int
    ) {
        // The synchronized block yields the filtered entries, or null when none is left. Null
        // skips the also block and falls through to polling.
        synchronized(Utils.sspMap) {
            // "13" is excluded here; it is only used as the last fallback in loadAd
            var sspMap = Utils.sspMap.entries.filter { it.key in adUnitInfo.sspNames && it.key != "13" }
            // Only the first requested format is checked for banner support. SSPs that support
            // bidding are kept even without banner support.
            sspMap = sspMap.filter { it.value.isBannerAdSupported(adFormat[0]) || it.value.isBidSupported() }
            // Each SSP must have an ad unit at or above the highest of three floors. For example,
            // a caller floor of 0.5, an in-app bid of 1.2 and a unit floor of 0.8 give 1.2.
            sspMap = sspMap.filter { hasFloorPriceAdUnit(adUnitInfo, context, it.key, maxOf(adUnitFloorBid, maxOf(crackleInAppBid.price, adUnitInfo.floorPrice))) }
            sspMap = sspMap.filter { !FreqCapHelper.isFreqCapped(it.key, adUnitInfo) }
            if (sspMap.isEmpty()) null else sspMap
        }?.also { sspWaterfall ->
            val loadMode = adUnitInfo.loadMode
            // In sequential mode, when there is no in-app bid yet and bidding has not yet been
            // requested, all bid-capable SSPs are first asked to bid at once, and the waterfall
            // waits for BidLoader's callbacks.
            if (loadMode == 1 && crackleInAppBid.name.isEmpty() && !isBidRequested) {
                val bidSsps = sspWaterfall.filter { it.value.isBidSupported() }.map { it.value }.toList()
                if (bidSsps.isNotEmpty()) {
                    // Ranked with an empty request id, unlike the waterfall ranking below, which
                    // passes adRequestId.
                    val parallelBids = BidPriceCalculator.sortSspSelection(bidSsps, adUnitInfo, "", crackleInAppBid, adUnitFloorBid)
                    BidLoader.loadBids(
                        context,
                        parallelBids,
                        adUnitInfo,
                        isLoadInBackground,
                        AdViewFailureHandler(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, retryCount, currLoadCount, crackleInAppBid, waterfallCount),
                        AdViewErrorNotifier(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, retryCount, currLoadCount, adsError, waterfallCount)
                    )
                    // Because also is inline, this return exits requestWaterfall itself and not
                    // just the lambda, so no polling is scheduled.
                    return
                }
            }
            // In sequential mode, bid SSPs are kept out of the waterfall because they take part
            // through bidding. Other modes load every eligible SSP in price order.
            val sortedList: List<SSP> = if (adUnitInfo.loadMode == 1) sspWaterfall.filter { !it.value.isBidSupported() }.map { it.value }.toList()
            else sspWaterfall.map { it.value }.toList()
            val sspWaterfallPriority = BidPriceCalculator.sortSspSelection(sortedList, adUnitInfo, adRequestId, crackleInAppBid, adUnitFloorBid)
            // Bid SSPs other than the one that already supplied the in-app bid. They are used only
            // to build the sspSequence string.
            val parallelBids = sspWaterfall.filter { it.value.isBidSupported() && it.value.name != crackleInAppBid.name }
            val parallelBidsList = parallelBids.map { it.value }.toList()
            // A concatenation of SSP names passed on to the request bundle. For example, in-app
            // bid name A, ranked B then C, and parallel bid D give "ABCD". Other modes use the
            // ranked names only.
            val sspSequence = if (adUnitInfo.loadMode == 1) {
                buildString {
                    append(crackleInAppBid.name)
                    sspWaterfallPriority.forEach { append(it.ssp.name) }
                    parallelBidsList.forEach { append(it.name) }
                }
            } else sspWaterfallPriority.joinToString(separator = "") { it.ssp.name }
            // Counts the ranked sources plus one when an in-app bid is named. For example, three
            // ranked SSPs with a bid give 4. It serves as the failure total for the error counter.
            val totalCount = sspWaterfallPriority.size + (if (crackleInAppBid.name.isEmpty()) 0 else 1)
            if (currLoadCount < sspWaterfallPriority.size) {
                // Starts loadMode sources from currLoadCount at once. For example, currLoadCount 2
                // and loadMode 3 try indices 2, 3 and 4, and getOrNull skips any past the end of
                // the list.
                for (i in currLoadCount..<currLoadCount + adUnitInfo.loadMode) {
                    val requestInSsp = sspWaterfallPriority.getOrNull(i)
                    if (requestInSsp == null) continue
                    CrackleAdLoader2.loadInternal(
                        sspProvider = requestInSsp.ssp,
                        context = context,
                        adFormat = adFormat,
                        adUnitInfo = adUnitInfo,
                        adRequestId = adRequestId,
                        crackleAdViewAdListener = crackleAdViewAdListener,
                        adUnitFloorBid = adUnitFloorBid,
                        isLoadInBackground = isLoadInBackground,
                        onAdLoadCompleted = onAdLoadCompleted,
                        currLoadCount = i,
                        totalSources = sspWaterfallPriority.size,
                        count = totalCount,
                        selectedPriority = requestInSsp.bidPrice,
                        crackleInAppBid = crackleInAppBid,
                        isBidRequested = isBidRequested,
                        sspSequence = sspSequence,
                        waterfallCount = waterfallCount,
                        bidInfo = null
                    )
                }
                // Exits the whole method, as the inline also allows. The results of these loads
                // come back through their listeners and the failure handlers.
                return
            }
            // When the ranked list is used up, the SSP that supplied a valid in-app bid is loaded
            // last, at the bid's price.
            if (crackleInAppBid.isValid()) {
                val defaultBidSsp = sspWaterfall.find { (it.key == crackleInAppBid.name) }
                if (defaultBidSsp != null) {
                    val sspProvider = defaultBidSsp.value
                    CrackleAdLoader2.loadInternal(
                        sspProvider = sspProvider,
                        context = context,
                        adFormat = adFormat,
                        adUnitInfo = adUnitInfo,
                        adRequestId = adRequestId,
                        crackleAdViewAdListener = crackleAdViewAdListener,
                        adUnitFloorBid = adUnitFloorBid,
                        isLoadInBackground = isLoadInBackground,
                        onAdLoadCompleted = onAdLoadCompleted,
                        currLoadCount = currLoadCount,
                        totalSources = sspWaterfallPriority.size,
                        count = totalCount,
                        selectedPriority = crackleInAppBid.price,
                        crackleInAppBid = crackleInAppBid,
                        isBidRequested = isBidRequested,
                        sspSequence = sspSequence,
                        waterfallCount = waterfallCount,
                        bidInfo = null
                    )
                    return
                }
            }
            // With nothing left to try, the round ends in loadAd with an empty sequence, which
            // tries the in-house ad or schedules a retry.
            loadAd(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, sspWaterfallPriority.size, totalCount, 0.0, crackleInAppBid, isBidRequested, "", waterfallCount, null)
            return
        }
        // No SSP available yet: poll again every 200 ms, up to 20 times
        if (retryCount < 20) {
            Utils.handler.postDelayed({ retryWaterfall(this@CrackleAdLoader2, context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, retryCount, currLoadCount, crackleInAppBid, isBidRequested, adsError, waterfallCount) }, 200L)
            return
        }
        // After the polls are used up, the round ends with zero sources and counts and no bid
        // markup.
        loadAd(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, 0, 0, 0.0, crackleInAppBid, isBidRequested, "", waterfallCount, null)
    }

    /**
     * Native counterpart of requestWaterfall with the same filter, bid and ranking steps. It has
     * no in-house fallback, so an exhausted round goes to scheduleRetry.
     */
    fun requestNativeWaterfall(
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener?,
        adUnitFloorBid: Double,
        isLoadInBackground: Boolean,
        onAdLoadCompleted: () -> Unit,
        retryCount: Int,
        currLoadCount: Int,
        crackleInAppBid: AdMetadata,
        isBidRequested: Boolean,
        adsError: AdsError,
        waterfallCount: Int
    ) {
        synchronized(Utils.sspMap) {
            var sspMap = Utils.sspMap.entries.filter { it.key in adUnitInfo.sspNames && it.key != "13" }
            // A native SSP qualifies through native support, or through bidding support alone.
            sspMap = sspMap.filter { it.value.isNativeAdSupported() || it.value.isBidSupported() }
            sspMap = sspMap.filter { hasFloorPriceAdUnit(adUnitInfo, context, it.key, maxOf(adUnitFloorBid, maxOf(crackleInAppBid.price, adUnitInfo.floorPrice))) }
            sspMap = sspMap.filter { !FreqCapHelper.isFreqCapped(it.key, adUnitInfo) }
            if (sspMap.isEmpty()) null else sspMap
        }?.also { sspWaterfall ->
            if (adUnitInfo.loadMode == 1 && crackleInAppBid.name.isEmpty() && !isBidRequested) {
                val bidSsps = sspWaterfall.filter { it.value.isBidSupported() }.map { it.value }.toList()
                if (bidSsps.isNotEmpty()) {
                    val parallelBids = BidPriceCalculator.sortSspSelection(bidSsps, adUnitInfo, "", crackleInAppBid, adUnitFloorBid)
                    BidLoader.loadBids(
                        context,
                        parallelBids,
                        adUnitInfo,
                        isLoadInBackground,
                        AdViewLoadFailureHandler(context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, retryCount, currLoadCount, crackleInAppBid, waterfallCount),
                        AdViewLoadSuccessHandler(context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, retryCount, currLoadCount, adsError, waterfallCount)
                    )
                    // This inline return leaves requestNativeWaterfall, so the rest of the method
                    // is skipped.
                    return
                }
            }
            // Bid SSPs are left out in sequential mode because they compete through bidding
            // instead.
            val sortedList: List<SSP> = if (adUnitInfo.loadMode == 1) sspWaterfall.filter { !it.value.isBidSupported() }.map { it.value }.toList()
            else sspWaterfall.map { it.value }.toList()
            val sspWaterfallPriority = BidPriceCalculator.sortSspSelection(sortedList, adUnitInfo, adRequestId, crackleInAppBid, adUnitFloorBid)
            val parallelBids = sspWaterfall.filter { it.value.isBidSupported() && it.value.name != crackleInAppBid.name }
            val parallelBidsList = parallelBids.map { it.value }.toList()
            val sspSequence = if (adUnitInfo.loadMode == 1) {
                buildString {
                    append(crackleInAppBid.name)
                    sspWaterfallPriority.forEach { append(it.ssp.name) }
                    parallelBidsList.forEach { append(it.name) }
                }
            } else sspWaterfallPriority.joinToString(separator = "") { it.ssp.name }
            // The failure total counts the ranked sources, plus one for a named in-app bid.
            val totalCount = sspWaterfallPriority.size + (if (crackleInAppBid.name.isEmpty()) 0 else 1)
            if (currLoadCount < sspWaterfallPriority.size) {
                // Indices past the end of the ranked list are skipped, so the last group can be
                // smaller than loadMode.
                for (i in currLoadCount..<currLoadCount + adUnitInfo.loadMode) {
                    val requestInSsp = sspWaterfallPriority.getOrNull(i)
                    if (requestInSsp == null) continue
                    CrackleAdLoader2.loadNativeInternal(sspProvider = requestInSsp.ssp, context = context, adUnitInfo = adUnitInfo, adRequestId = adRequestId, crackleAdViewAdListener = crackleAdViewAdListener, adUnitFloorBid = adUnitFloorBid, isLoadInBackground = isLoadInBackground, onAdLoadCompleted = onAdLoadCompleted, currLoadCount = i, totalSources = sspWaterfallPriority.size, count = totalCount, selectedPriority = requestInSsp.bidPrice, crackleInAppBid = crackleInAppBid, isBidRequested = isBidRequested, sspSequence = sspSequence, waterfallCount = waterfallCount)
                }
                return
            }
            // When the ranked sources are used up, the in-app bid's SSP is tried if it is valid
            // and still eligible.
            if (crackleInAppBid.isValid()) {
                val defaultBidSsp = sspWaterfall.find { (it.key == crackleInAppBid.name) }
                if (defaultBidSsp != null) {
                    val sspProvider = defaultBidSsp.value
                    CrackleAdLoader2.loadNativeInternal(
                        sspProvider = sspProvider,
                        context = context,
                        adUnitInfo = adUnitInfo,
                        adRequestId = adRequestId,
                        crackleAdViewAdListener = crackleAdViewAdListener,
                        adUnitFloorBid = adUnitFloorBid,
                        isLoadInBackground = isLoadInBackground,
                        onAdLoadCompleted = onAdLoadCompleted,
                        currLoadCount = currLoadCount,
                        totalSources = sspWaterfallPriority.size,
                        count = totalCount,
                        selectedPriority = crackleInAppBid.price,
                        crackleInAppBid = crackleInAppBid,
                        isBidRequested = isBidRequested,
                        sspSequence = sspSequence,
                        waterfallCount = waterfallCount
                    )
                    return
                }
            }
            // With no source left, the request ends this round, and a fresh request follows if the
            // retry rules allow it.
            scheduleRetry(context, adUnitInfo, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, waterfallCount)
            return
        }
        // Polls every 200 ms, at most 20 times, while no native SSP qualifies.
        if (retryCount < 20) {
            Utils.handler.postDelayed({ retryNativeWaterfall(this@CrackleAdLoader2, context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, retryCount, currLoadCount, crackleInAppBid, isBidRequested, adsError, waterfallCount) }, 200L)
            return
        }
        scheduleRetry(context, adUnitInfo, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, waterfallCount)
    }

    /**
     * Loads one banner/unified source. The id comes from the in-app bid token for bid SSPs in
     * sequential mode, and otherwise from the ad unit's placement for that SSP at the chosen
     * price.
     */
    fun loadInternal(
        sspProvider: SSP,
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener?,
        adUnitFloorBid: Double,
        isLoadInBackground: Boolean,
        onAdLoadCompleted: () -> Unit,
        currLoadCount: Int,
        totalSources: Int,
        count: Int,
        selectedPriority: Double,
        crackleInAppBid: AdMetadata,
        isBidRequested: Boolean,
        sspSequence: String,
        waterfallCount: Int,
        bidInfo: BidInfo?
    ) {
        val adUnitId = if (sspProvider.isBidSupported() && adUnitInfo.loadMode == 1) {
            crackleInAppBid.token
        } else getAdUnitId(adUnitInfo, context, sspProvider.name, selectedPriority)
        // Bid markup lets the load go ahead even when no ad unit id was found.
        if (adUnitId.isNotEmpty() || bidInfo != null) {
            // In parallel modes, a bid SSP first takes part in a one-entry bid through BidLoader,
            // with SspAdViewLoader and an error handler as its callbacks.
            if (sspProvider.isBidSupported() && adUnitInfo.loadMode != 1) {
                BidLoader.loadBids(
                    context,
                    listOf(SspBid(sspProvider, selectedPriority)),
                    adUnitInfo,
                    isLoadInBackground,
                    AdViewLoadErrorHandler(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, selectedPriority, crackleInAppBid, isBidRequested, sspSequence, waterfallCount, bidInfo),
                    SspAdViewLoader(sspProvider, context, adUnitInfo, adFormat, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, isBidRequested, sspSequence, waterfallCount, bidInfo)
                )
                return
            }
            // Ready bid markup takes priority over the ad unit id or token as the string sent to
            // the SSP.
            val adMarkupOrGroup = bidInfo?.adMarkup ?: adUnitId
            // The last argument makes loadSspAd record a frequency-cap load only for SSPs that do
            // not support bidding.
            loadSspAd(sspProvider, context, adUnitInfo, adFormat, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, isBidRequested, sspSequence, waterfallCount, bidInfo, adMarkupOrGroup, selectedPriority, crackleInAppBid, !sspProvider.isBidSupported())
            return
        }
        // There is no id and no markup. In sequential mode this counts as an immediate failure,
        // and a fresh flag means the failover always runs unless the request is already returned.
        if (adUnitInfo.loadMode == 1) {
            onSspLoadFailed(AtomicBoolean(false), sspProvider.name, context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, crackleInAppBid, isBidRequested, sspSequence, waterfallCount, bidInfo)
        }
        // This failure is always counted, so in parallel modes a missing id still brings the
        // request closer to its loadAd fallback.
        loadSspSequence(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, selectedPriority, crackleInAppBid, isBidRequested, sspSequence, waterfallCount, bidInfo)
    }

    /**
     * Native counterpart of loadInternal. A missing id cannot be covered by bid markup, because
     * native loads carry no BidInfo.
     */
    fun loadNativeInternal(
        sspProvider: SSP,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener?,
        adUnitFloorBid: Double,
        isLoadInBackground: Boolean,
        onAdLoadCompleted: () -> Unit,
        currLoadCount: Int,
        totalSources: Int,
        count: Int,
        selectedPriority: Double,
        crackleInAppBid: AdMetadata,
        isBidRequested: Boolean,
        sspSequence: String,
        waterfallCount: Int
    ) {
        val adUnitId = if (sspProvider.isBidSupported() && adUnitInfo.loadMode == 1) {
            crackleInAppBid.token
        } else getAdUnitId(adUnitInfo, context, sspProvider.name, selectedPriority)
        if (adUnitId.isNotEmpty()) {
            if (sspProvider.isBidSupported() && adUnitInfo.loadMode != 1) {
                BidLoader.loadBids(
                    context,
                    listOf(SspBid(sspProvider, selectedPriority)),
                    adUnitInfo,
                    isLoadInBackground,
                    AdViewFailureCallback(context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, waterfallCount, count),
                    NativeAdLoadCallback2(sspProvider, context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, isBidRequested, sspSequence, waterfallCount)
                )
                return
            }
            // Support is read before loadNativeAd so that the frequency-cap record below matches
            // the SSP that was called.
            val bidSupported = sspProvider.isBidSupported()
            // The listener from createRequest arms the native timeout. The reporters and the
            // request bundle are built for this SSP and this id.
            sspProvider.loadNativeAd(context, adUnitId, createRequest(sspProvider.name, context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, crackleInAppBid, isBidRequested, sspSequence, waterfallCount, System.currentTimeMillis()), ReportSspLoadLambda(context, adUnitInfo, sspProvider), SspPriceReporter2(adUnitInfo, sspProvider), selectedPriority, crackleInAppBid.payload, Utils.buildRequestBundle(context, sspProvider, adUnitId, adUnitFloorBid, sspSequence, isLoadInBackground), adUnitInfo.adCount, adUnitInfo.adUnitId, adRequestId)
            if (!bidSupported) {
                // Only non-bid SSPs count toward the per-SSP frequency cap.
                FreqCapHelper.recordAdLoad(sspProvider.name, adUnitInfo)
            }
            AdStatsRecorder.recordSspRequest(adUnitInfo.adUnitId, sspProvider.name, isLoadInBackground)
            return
        }
        // A missing id in sequential mode fails over at once, using a new, unclaimed flag.
        if (adUnitInfo.loadMode == 1) {
            onNativeSspLoadFailed(AtomicBoolean(false), sspProvider.name, context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, crackleInAppBid, isBidRequested, sspSequence, waterfallCount)
        }
        // The error is counted in every mode. Once the count reaches the running total, the
        // request moves to the delayed retry.
        scheduleLoad(context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, waterfallCount, count)
    }

    /**
     * Handles a failed or timed-out banner/unified source and continues the chain. It returns
     * without action when the request was already returned or the flag was already claimed.
     */
    fun onSspLoadFailed(
        isAdStatusReturned: AtomicBoolean,
        sspName: String,
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener?,
        adUnitFloorBid: Double,
        isLoadInBackground: Boolean,
        onAdLoadCompleted: () -> Unit,
        currLoadCount: Int,
        totalSources: Int,
        count: Int,
        crackleInAppBid: AdMetadata,
        isBidRequested: Boolean,
        sspSequence: String,
        waterfallCount: Int,
        bidInfo: BidInfo?
    ) {
        if (AdReturnedTracker.isAdReturned(adRequestId) || isAdStatusReturned.getAndSet(true)) return
        // For background loads, a valid in-app bid from a different SSP is used right away, in
        // place of the remaining waterfall, and that load is forced to stay in the background.
        if (isLoadInBackground && crackleInAppBid.isValid() && crackleInAppBid.name != sspName) {
            val sspProvider = synchronized(Utils.sspMap) { Utils.sspMap[crackleInAppBid.name] }
            if (sspProvider != null) {
                CrackleAdLoader2.loadInternal(sspProvider, context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, true, onAdLoadCompleted, currLoadCount, totalSources, count, crackleInAppBid.price, crackleInAppBid, isBidRequested, sspSequence, waterfallCount, bidInfo)
                // If the bid's SSP is not registered, nothing more happens here, and the else
                // branch is not taken.
                return
            }
        } else {
            // Moves on while sources remain. For example, with totalSources 3, index 1 moves to
            // index 2, and index 2 stops. The new waterfall starts with retryCount 0, and the
            // in-app bid is reset for the failed SSP.
            if (currLoadCount < totalSources - 1) {
                requestWaterfall(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, 0, currLoadCount + 1, crackleInAppBid.resetBidForSsp(sspName), isBidRequested, AdErrors.internalError, waterfallCount)
                return
            }
            // After the last ranked source fails, the in-app bid's SSP is tried, unless it is the
            // SSP that just failed.
            if (crackleInAppBid.isValid() && crackleInAppBid.name != sspName) {
                val sspProvider = synchronized(Utils.sspMap) { Utils.sspMap[crackleInAppBid.name] }
                if (sspProvider != null) {
                    CrackleAdLoader2.loadInternal(sspProvider, context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, crackleInAppBid.price, crackleInAppBid, isBidRequested, sspSequence, waterfallCount, bidInfo)
                    return
                }
            }
        }
    }

    /**
     * Native version of onSspLoadFailed with the same claim check, background bid shortcut,
     * next-index step and in-app bid fallback.
     */
    fun onNativeSspLoadFailed(
        isAdStatusReturned: AtomicBoolean,
        sspName: String,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener?,
        adUnitFloorBid: Double,
        isLoadInBackground: Boolean,
        onAdLoadCompleted: () -> Unit,
        currLoadCount: Int,
        totalSources: Int,
        count: Int,
        crackleInAppBid: AdMetadata,
        isBidRequested: Boolean,
        sspSequence: String,
        waterfallCount: Int
    ) {
        if (AdReturnedTracker.isAdReturned(adRequestId) || isAdStatusReturned.getAndSet(true)) return
        if (isLoadInBackground && crackleInAppBid.isValid() && crackleInAppBid.name != sspName) {
            val sspProvider = synchronized(Utils.sspMap) { Utils.sspMap[crackleInAppBid.name] }
            if (sspProvider != null) {
                CrackleAdLoader2.loadNativeInternal(sspProvider, context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, true, onAdLoadCompleted, currLoadCount, totalSources, count, crackleInAppBid.price, crackleInAppBid, isBidRequested, sspSequence, waterfallCount)
                return
            }
        } else {
            // With index 1 of 3, the next step is index 2. At the last index, the method falls
            // through to the in-app bid.
            if (currLoadCount < totalSources - 1) {
                requestNativeWaterfall(context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, 0, currLoadCount + 1, crackleInAppBid.resetBidForSsp(sspName), isBidRequested, AdErrors.internalError, waterfallCount)
                return
            }
            if (crackleInAppBid.isValid() && crackleInAppBid.name != sspName) {
                val sspProvider = synchronized(Utils.sspMap) { Utils.sspMap[crackleInAppBid.name] }
                if (sspProvider != null) {
                    CrackleAdLoader2.loadNativeInternal(sspProvider, context, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, crackleInAppBid.price, crackleInAppBid, isBidRequested, sspSequence, waterfallCount)
                    return
                }
            }
        }
    }

    /**
     * Sends one unified/banner request to an SSP. It builds the response listener, the reporters,
     * the payload and the request bundle, then records the request.
     */
    fun loadSspAd(
        sspProvider: SSP,
        context: Context,
        adUnitInfo: AdUnitInfo,
        adFormat: List<AdFormat2>,
        adRequestId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener?,
        adUnitFloorBid: Double,
        isLoadInBackground: Boolean,
        onAdLoadCompleted: () -> Unit,
        currLoadCount: Int,
        totalSources: Int,
        count: Int,
        isBidRequested: Boolean,
        sspSequence: String,
        waterfallCount: Int,
        bidInfo: BidInfo?,
        adMarkup: String,
        selectedPriority: Double,
        crackleInAppBid: AdMetadata,
        isNonBidSsp: Boolean
    ) {
        // Unless placements are kept, the unified formats are sent without their placement
        val requestFormats: List<AdFormat2> = if (!adUnitInfo.keepPlacements) {
            // Unified formats are rebuilt with their default constructors, so any other data they
            // carried is dropped. The adaptive format keeps only its width, and other formats pass
            // through unchanged.
            adFormat.map {
                when (it) {
                    is AdFormat2.Unified -> AdFormat2.Unified()
                    is AdFormat2.LargeUnified -> AdFormat2.LargeUnified()
                    is AdFormat2.AdaptiveUnified -> AdFormat2.AdaptiveUnified(it.w)
                    else -> it
                }
            }
        } else adFormat
        // The listener is built from the original adFormat, not requestFormats. The timeout it may
        // arm depends on whether bidInfo is null.
        val responseHandler = createBidRequest(sspProvider.name, context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, crackleInAppBid, isBidRequested, sspSequence, waterfallCount, System.currentTimeMillis(), bidInfo)
        val impressionReporter = SspAdReportAction(context, adUnitInfo, sspProvider, bidInfo)
        val revenueReporter = SspPriceReporter3(adUnitInfo, sspProvider)
        // With bid markup, the payload is made of its non-null parameters in order. Without it,
        // the in-app bid's payload is used.
        val bannerPayload = bidInfo?.let { listOfNotNull(it.firstParam, it.secondParam, it.thirdParam, it.fourthParam, it.fifthParam, it.sixthParam) } ?: crackleInAppBid.payload
        val requestBundle = Utils.buildRequestBundle(context, sspProvider, adMarkup, adUnitFloorBid, sspSequence, isLoadInBackground)
        val adCount = adUnitInfo.adCount
        // Decided per SSP and ad unit by AdCacheUtils, then passed through to the SSP's load call.
        val isNormalBannerCall = AdCacheUtils.isNormalBannerCall(sspProvider.name, adUnitInfo)
        val adUnitId = adUnitInfo.adUnitId
        // The label is taken from the measurement config whose id equals the SSP name, and is
        // empty when there is none.
        val measurementLabel = adUnitInfo.measurementConfigs.find { it.id == sspProvider.name }?.label ?: ""
        sspProvider.loadUnifiedAd(context, adMarkup, requestFormats, responseHandler, impressionReporter, revenueReporter, selectedPriority, bannerPayload, requestBundle, adCount, isNormalBannerCall, adUnitId, measurementLabel, adRequestId)
        // Recording happens right after the load call is made, not when an ad arrives, so every
        // request to a non-bid SSP counts toward its cap.
        if (isNonBidSsp) {
            FreqCapHelper.recordAdLoad(sspProvider.name, adUnitInfo)
        }
        AdStatsRecorder.recordSspRequest(adUnitInfo.adUnitId, sspProvider.name, isLoadInBackground)
    }

    /**
     * Counts one failed banner/unified source for adRequestId. When every source running together
     * has failed, the round ends through loadAd.
     */
    fun loadSspSequence(
        context: Context,
        adFormat: List<AdFormat2>,
        adUnitInfo: AdUnitInfo,
        adRequestId: String,
        crackleAdViewAdListener: CrackleAdViewAdListener?,
        adUnitFloorBid: Double,
        isLoadInBackground: Boolean,
        onAdLoadCompleted: () -> Unit,
        currLoadCount: Int,
        totalSources: Int,
        count: Int,
        selectedPriority: Double,
        crackleInAppBid: AdMetadata,
        isBidRequested: Boolean,
        sspSequence: String,
        waterfallCount: Int,
        bidInfo: BidInfo?
    ) {
        FullScreenErrorCounter.incrementErrorCount(adRequestId)
        // The rule is the same as in scheduleLoad. For example, loadMode 2 and count 3 give total
        // 2, while loadMode 1 uses count.
        val total = if (adUnitInfo.loadMode == 1) count else minOf(count, adUnitInfo.loadMode)
        // The comparison is exact, so failures past the total do not trigger loadAd again after
        // the counter has been removed.
        if (FullScreenErrorCounter.getErrorCount(adRequestId) == total) {
            FullScreenErrorCounter.removeErrorCount(adRequestId)
            loadAd(context, adFormat, adUnitInfo, adRequestId, crackleAdViewAdListener, adUnitFloorBid, isLoadInBackground, onAdLoadCompleted, currLoadCount, totalSources, count, selectedPriority, crackleInAppBid, isBidRequested, sspSequence, waterfallCount, bidInfo)
        }
    }
}
