/*
 * Steers a shared load state from one network's ad view callbacks. A load and a failure both act
 * on the caller's isLoading flag, and the failure path picks the next loader call by network code
 * and adConfig.tier. Because isLoading is the AtomicBoolean passed in by the loader, a set made
 * here is visible there and in every other wrapper that shares it. Clicks are forwarded to the app
 * listener, which may be null, and then recorded.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdReturnedTracker

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Listener for one network's ad view load. It acts on load, load failure and clicks: a load moves
 * a caching request on, a failure starts the next load attempt, and failures and clicks are
 * recorded in stats.
 */
class AdViewListenerWrapper(
    private val adUnitId: String,
    private val adResult: AdMetadata,
    private val networkCode: String,
    private val autoLoad: Boolean,
    private val onRetry: () -> Unit,
    private val isLoading: AtomicBoolean,
    private val adConfig: AdUnitInfo,
    private val loadTime: Long,
    private val context: Context,
    private val adViewList: List<AdFormat2>,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val isShown: AtomicBoolean,
    private val onSuccess: () -> Unit,
    private val adWidth: Int,
    private val adHeight: Int,
    private val adType: Int,
    private val isPreload: Boolean,
    private val placement: String,
    private val requestType: Int,
    private val sessionState: BidInfo?,
) : CrackleAdViewAdListener {
    /**
     * The short-circuit order matters. Once the unit is marked returned, isLoading is not touched
     * at all. Otherwise getAndSet(true) checks and claims in one atomic step, so of several
     * callbacks sharing the flag only the first sees false and goes on.
     */
    override fun onAdLoaded(price: Double) {
        // As for full-screen loads: the first answer for the request moves a caching request on.
        if (AdReturnedTracker.isAdReturned(adUnitId) || isLoading.getAndSet(true)) return
        // With autoLoad false the claim is still taken but nothing follows. Later onAdLoaded calls
        // on the same flag then return early too.
        if (autoLoad) onRetry()
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // Network code "13" is handled apart. Its failure goes straight to requestAd, with 0.0 as
        // the argument after adType, and skips both fallbackToSsp and prepareSspLoad.
        if (networkCode == "13") {
            AdRequestLoader.requestAd(
                context,
                adViewList,
                adConfig,
                adUnitId,
                listener,
                this.price,
                autoLoad,
                isShown,
                onRetry,
                onSuccess,
                adWidth,
                adHeight,
                adType,
                0.0,
                adResult,
                isPreload,
                placement,
                requestType,
                sessionState
            )
        } else {
            // When tier is 1, fallbackToSsp and then prepareSspLoad both run, in that order. Any
            // other tier runs prepareSspLoad alone.
            if (adConfig.tier == 1) {
                AdRequestLoader.fallbackToSsp(
                    isLoading,
                    networkCode,
                    context,
                    adViewList,
                    adConfig,
                    adUnitId,
                    listener,
                    price,
                    autoLoad,
                isShown,
                    onRetry,
                    onSuccess,
                    adWidth,
                    adHeight,
                    adType,
                    adResult,
                    isPreload,
                    placement,
                    requestType,
                    sessionState
                )
            }
            AdRequestLoader.prepareSspLoad(
                context,
                adViewList,
                adConfig,
                adUnitId,
                listener,
                price,
                autoLoad,
                isShown,
                onRetry,
                onSuccess,
                adWidth,
                adHeight,
                adType,
                0.0,
                adResult,
                isPreload,
                placement,
                requestType,
                sessionState
            )
        }

        // This flag is claimed only after the next attempt has been started. For tier 1, a late
        // onAdLoaded from this network then finds isLoading true and returns without calling
        // onRetry.
        if (adConfig.tier == 1) isLoading.set(true)
        // Runs on every failure, whatever the network code or tier, timed with the loadTime
        // captured when the wrapper was built.
        AdStatsRecorder.recordFailedToLoad(adConfig.b, networkCode, loadTime)
    }

    override fun onAdClicked() {
        // The app listener hears of the click before stats are recorded. With a null listener,
        // only the stats step runs.
        listener?.onAdClicked()
        AdStatsRecorder.recordClick(context, networkCode, sessionState)
    }
}
