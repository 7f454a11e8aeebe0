/*
 * Starts loading a rewarded ad and, when an interstitial id is given, an interstitial ad as well,
 * both at the same price, and reports one outcome to the caller's listener. Both requests share a
 * pending counter and a loaded flag. Their listeners pass these on to the success and failure
 * tasks, so the first success reports a load and a failure is reported only after every request
 * has failed. Any exception thrown while the requests are set up or started is sent to the
 * controller and turned into an internal-error failure.
 */
package tech.jalvalor.s10

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd

internal fun RewardedAdLoadTask(
    interstitialAdId: String,
    rewardedAdId: String,
    context: Context,
    price: Double,
    listener: CrackleAdListener,
    adapter: CrackleRtbSsp,
    priority: Int,
    placementId: String,
    onPriceReady: (Double) -> Unit
) {
    runCatching {
        val loaded = AtomicBoolean(false)
        // One request for the rewarded ad, plus one for the interstitial when an id is given
        val pendingCount = AtomicInteger(if (interstitialAdId.isNotEmpty()) 2 else 1)

        // The placeholder id gets the package name appended, so "DefaultRewardedVideo" in package
        // "com.example.app" becomes "DefaultRewardedVideo_com.example.app"; any other id is used
        // unchanged.
        val finalRewardedAdId = if (rewardedAdId == "DefaultRewardedVideo") {
            "${rewardedAdId}_${context.packageName}"
        } else {
            rewardedAdId
        }

        val rewardedAd = CrackleRtbRewardedAd(finalRewardedAdId).apply {
            setListener(RewardedAdListener2(
                pendingCount, loaded, listener, context, adapter, this, priority, placementId, onPriceReady
            ))
            load(context, price)
        }

        // An empty id skips the second request, which matches the counter starting at 1.
        if (interstitialAdId.isNotEmpty()) {
            CrackleRtbInterstitialAd(interstitialAdId).apply {
                setListener(RewardedInterstitialLoadListener(
                    pendingCount, loaded, listener, context, adapter, this, priority, placementId, onPriceReady
                ))
                load(context, price)
            }
        }
    }.onFailure { error ->
        AdController.reportSspException(error.stackTraceToString(), "ssp=s10&sv=2.2.11&av=1.1.6.1")
        listener.onAdFailedToLoad(adapter.internalError())
    }
}
