/*
 * Turns one network's rewarded ad callbacks into the next step of the load. A success claims the
 * caller's shared isLoading flag. A failure starts another attempt, chosen by network code and
 * adConfig.t. A dismissal or a failed show may start a reload through loadAd. Impressions, clicks
 * and failures are recorded in stats, and the matching callbacks are forwarded to the app
 * listener, which may be null.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdReturnedTracker

import android.content.Context
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdStatsRecorder
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.core.AdCacheManager
import tech.jalvalor.core_sdk.core.BidInfo
import tech.jalvalor.core_sdk.core.FrequencyCapper
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import java.util.concurrent.atomic.AtomicBoolean

class RewardedAdListenerWrapper(
    private val adUnitId: String,
    private val adResult: AdMetadata,
    private val networkCode: String,
    private val autoLoad: Boolean,
    private val onRetry: () -> Unit,
    private val isLoading: AtomicBoolean,
    private val adConfig: AdUnitInfo,
    private val loadTime: Long,
    private val context: Context,
    private val listener: CrackleAdListener?,
    private val rewardListener: CrackleUserRewardListener?,
    private val price: Double,
    private val retryCount: Int,
    private val adWidth: Int,
    private val adHeight: Int,
    private val isPreload: Boolean,
    private val placement: String,
    private val requestType: Int,
    private val sessionState: BidInfo?,
) : CrackleAdListener {
    /**
     * The SSP has cached the ad (SdkCore.cacheAd). Only the first of the result and its timeout moves the
     * request on: a request waiting for the ad (replace mode) then takes it from the cache.
     */
    override fun onAdLoaded(price: Double) {
        // If the unit is already marked returned, the flag is left untouched. Otherwise getAndSet
        // lets only the first caller sharing isLoading through.
        if (AdReturnedTracker.isAdReturned(adUnitId) || isLoading.getAndSet(true)) return
        // Without autoLoad the claim still stands but no follow-up runs.
        if (autoLoad) onRetry()
    }

    override fun onAdFailedToLoad(adsError: AdsError) {
        // Code "13" goes to tryLoadFromSspMap, with 0.0 after adHeight, and skips both
        // handleAdFailure and tryLoadSequence.
        if (networkCode == "13") {
            RewardedAdLoader2.tryLoadFromSspMap(
                context,
                adConfig,
                adUnitId,
                listener,
                rewardListener,
                this.price,
                autoLoad,
                onRetry,
                retryCount,
                adWidth,
                adHeight,
                0.0,
                adResult,
                isPreload,
                placement,
                requestType,
                sessionState
            )
        } else {
            // When adConfig.t is 1, handleAdFailure runs before tryLoadSequence. Any other value
            // runs tryLoadSequence alone.
            if (adConfig.t == 1) {
                RewardedAdLoader2.handleAdFailure(
                    isLoading,
                    networkCode,
                    context,
                    adConfig,
                    adUnitId,
                    listener,
                    rewardListener,
                    price,
                    autoLoad,
                    onRetry,
                    retryCount,
                    adWidth,
                    adHeight,
                    adResult,
                    isPreload,
                    placement,
                    requestType,
                    sessionState
                )
            }
            RewardedAdLoader2.tryLoadSequence(
                context,
                adConfig,
                adUnitId,
                listener,
                rewardListener,
                price,
                autoLoad,
                onRetry,
                retryCount,
                adWidth,
                adHeight,
                0.0,
                adResult,
                isPreload,
                placement,
                requestType,
                sessionState
            )
        }

        // This flag is set only after the next attempt has been dispatched. When t is 1, a late
        // onAdLoaded for this request then returns early.
        if (adConfig.t == 1) {
            isLoading.set(true)
        }
        // Runs on every failure path, timed with the loadTime captured at construction.
        AdStatsRecorder.recordFailedToLoad(adConfig.b, networkCode, loadTime)
    }

    override fun onAdDisplayed() {
        // The impression is recorded before the listener is told, and is recorded even when no
        // listener is set.
        FrequencyCapper.recordAdImpression(adConfig)
        listener?.onAdDisplayed()
    }

    override fun onAdDismissed() {
        // A reload through loadAd starts only when isCacheFull returns true for this unit. The
        // dismissal is forwarded either way, after any reload call.
        if (AdCacheManager.isCacheFull(adConfig)) {
            RewardedAdLoader2.loadAd(
                context,
                adConfig,
                adUnitId,
                listener,
                rewardListener,
                price,
            )
        }
        listener?.onAdDismissed()
    }

    override fun onAdFailedToShow(adsError: AdsError) {
        // Follows the same rule as dismissal. The cache check decides whether to reload, and the
        // error is forwarded unchanged afterwards.
        if (AdCacheManager.isCacheFull(adConfig)) {
            RewardedAdLoader2.loadAd(
                context,
                adConfig,
                adUnitId,
                listener,
                rewardListener,
                price,
            )
        }
        listener?.onAdFailedToShow(adsError)
    }

    override fun onAdClicked() {
        // Unlike onAdDisplayed, the listener is told before the event is recorded.
        listener?.onAdClicked()
        AdStatsRecorder.recordClick(context, networkCode, sessionState)
    }
}
