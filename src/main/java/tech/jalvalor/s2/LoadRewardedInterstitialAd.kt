/*
 * Starts a LevelPlay rewarded ad load and, if interstitialId is non-empty, a parallel interstitial
 * load, giving each the same clamped bid floor. A shared atomic counter tracks how many of those
 * loads are still outstanding, and a shared flag gates the report. The failure callback that
 * brings the counter to zero is the one that calls listener. No other callback, including a
 * successful load, acts on anything. A throw while building or starting either ad goes to SdkCore
 * and then to listener as a generic error.
 */
package tech.jalvalor.s2

import com.unity3d.mediation.LevelPlay
import tech.jalvalor.core_sdk.core.SdkCore
import android.content.Context
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal fun loadRewardedInterstitialAd(
    interstitialId: String,
    floor: Double,
    rewardedId: String,
    listener: CrackleAdListener,
    adapter: LevelPlaySsp,
    context: Context,
    attempt: Int,
    cacheKey: String,
    retryInit: () -> Unit,
    onCached: (Any?) -> Unit
) {
    try {
        // Both failure callbacks read this before reporting, and the report goes out only while it
        // is false.
        val hasFinished = AtomicBoolean(false)
        // Failure is reported only once every requested ad has failed
        val completions = AtomicInteger(
            if (interstitialId.isNotEmpty()) {
                // This counts both the rewarded and the interstitial load.
                2
            } else {
                // Only the rewarded load is outstanding.
                1
            }
        )

        // The check if (floor > 0.0) turns -1.0, 0.0 and NaN into 0.0 and leaves 2.25 as 2.25.
        val rewardedAd = LevelPlayRewardedAd(
            rewardedId, LevelPlayRewardedAd.Config.Builder()
                .setBidFloor(if (floor > 0.0) floor else 0.0)
                .build()
        )

        rewardedAd.setListener(object : LevelPlayRewardedAdListener {
                override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                }

                // Each failure takes one off the shared count, whichever ad it comes from.
                override fun onAdLoadFailed(error: LevelPlayAdError) {
                    // With no interstitial, the counter goes from 1 to 0 at once and the rewarded
                    // error is sent. With an interstitial, the first failure leaves 1, and only
                    // the second failure reports, passing on that second ad's error.
                    if (completions.decrementAndGet() == 0 && !hasFinished.get()) {
                        listener.onAdFailedToLoad(adapter.toAdsError(error))
                    }
                }

                override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
                }

                override fun onAdDisplayFailed(
                    error: LevelPlayAdError,
                    adInfo: LevelPlayAdInfo
                ) {
                }

                override fun onAdClicked(adInfo: LevelPlayAdInfo) {
                }

                override fun onAdClosed(adInfo: LevelPlayAdInfo) {
                }

                override fun onAdRewarded(
                    reward: LevelPlayReward,
                    adInfo: LevelPlayAdInfo
                ) {
                }

                override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
                }
            })
        rewardedAd.loadAd()

        // This is built only when an id is given, so the counter's start of 2 applies only here.
        if (interstitialId.isNotEmpty()) {
            val interstitialAd = LevelPlayInterstitialAd(
                interstitialId, LevelPlayInterstitialAd.Config.Builder()
                    .setBidFloor(if (floor > 0.0) floor else 0.0)
                    .build()
            )

            interstitialAd.setListener(object : LevelPlayInterstitialAdListener {
                    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                    }

                    override fun onAdLoadFailed(error: LevelPlayAdError) {
                        // This uses the same shared counter and flag as the rewarded listener, so
                        // it does not matter which ad fails first.
                        if (completions.decrementAndGet() == 0 && !hasFinished.get()) {
                            listener.onAdFailedToLoad(adapter.toAdsError(error))
                        }
                    }

                    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
                    }

                    override fun onAdDisplayFailed(
                        error: LevelPlayAdError,
                        adInfo: LevelPlayAdInfo
                    ) {
                    }

                    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
                    }

                    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
                    }

                    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
                    }
                })
            interstitialAd.loadAd()
        }
    } catch (e: Throwable) {
        // Setup throws are reported with the stack trace, then listener gets adapter's generic error.
        SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
        listener.onAdFailedToLoad(adapter.toAdsError())
    }
}
