/*
 * Requests a LevelPlay rewarded ad and, when an interstitial id is given, an interstitial ad as
 * well, both at the same bid floor. The two loads share an atomic counter and an atomic flag.
 * Because of this, the callers' listener hears of a load failure from the failure callbacks at
 * most once, and only after every requested ad has failed. Successful loads and the display,
 * click, close and reward callbacks do nothing here. Any throw while building or starting the
 * loads is caught, reported to SdkCore and turned into a generic error for listener.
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

internal fun loadRewardedAd(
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
        // The failure callbacks report only while this reads false, and both ad listeners read
        // this same flag.
        val hasFinished = AtomicBoolean(false)
        // Failure is reported only once every requested ad has failed
        val completions = AtomicInteger(
            if (interstitialId.isNotEmpty()) {
                // Two outcomes are awaited when an interstitial is also loaded, and one otherwise.
                2
            } else {
                1
            }
        )

        // A floor that is zero, negative or NaN is sent as 0.0, since each of those fails floor >
        // 0.0, while 1.5 passes through unchanged.
        val rewardedAd = LevelPlayRewardedAd(
            rewardedId, LevelPlayRewardedAd.Config.Builder()
                .setBidFloor(if (floor > 0.0) floor else 0.0)
                .build()
        )

        // Only onAdLoadFailed acts, and every other callback of this listener is empty.
        rewardedAd.setListener(object : LevelPlayRewardedAdListener {
                override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                }

                override fun onAdLoadFailed(error: LevelPlayAdError) {
                    // decrementAndGet is atomic, so exactly one failure sees zero even if the
                    // callbacks race. With an interstitial, the counter goes from 2 to 1 on the
                    // first failure and from 1 to 0 on the second, and listener gets the error of
                    // whichever ad failed last.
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

        // An empty interstitialId skips this block, which matches the counter's start of 1.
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
        // A throw during setup is reported, then sent to listener as adapter's generic error.
        SdkCore.reportSspException(e.stackTraceToString(), "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
        listener.onAdFailedToLoad(adapter.toAdsError())
    }
}
