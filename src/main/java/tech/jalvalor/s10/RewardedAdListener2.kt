/*
 * Lets several rewarded loads share one outcome. pendingCount counts the loads that have not
 * failed yet, and notified records whether success has already been reported. Each success caches
 * its own ad and calls onLoaded, but only the first success calls onAdLoaded. Each failure
 * decrements the count. The failure that reaches zero reports, and only if nothing has succeeded.
 * Callbacks run on Main.
 */
package tech.jalvalor.s10

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener

/**
 * The same counter and flag must be given to every listener of one request. The count must equal
 * the number of loads before any callback runs.
 */
internal class RewardedAdListener2(
    private val pendingCount: AtomicInteger,
    private val notified: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val adapter: CrackleRtbSsp,
    private val rewardedAd: CrackleRtbRewardedAd,
    private val timeoutSeconds: Int,
    private val placement: String,
    private val onLoaded: (cpm: Double) -> Unit,
) : CrackleRtbRewardedAdListener {

    override fun onAdImpression() {}

    override fun onAdClicked() {}

    override fun onAdDismissed() {}

    override fun onAdDisplayed() {}

    override fun onAdFailedToDisplay(errMsg: String) {}

    override fun onAdLoadFailed(error: AdError) {
        // For example, with two loads the count starts at 2. The first failure makes it 1 and
        // nothing is reported. The second makes it 0, and its error is reported unless a success
        // has already set notified.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // Report failure only once the last pending load fails and none has succeeded
            if (pendingCount.decrementAndGet() == 0 && !notified.get()) {
                listener.onAdFailedToLoad(
                    AdsError(
                        error.code,
                        error.message
                    )
                )
            }
        }
    }

    override fun onAdLoadSucceeded(adData: AdDataFullScreen) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            val cpm = adData.cpm
            val crackleAd = CrackleAd(
                cpm,
                0,
                0
            )
            // A non-positive timeout falls back to 55
            SdkCore.cacheAd(
                context.applicationContext,
                adapter.name,
                AdFormat2.R,
                rewardedAd,
                timeoutSeconds.takeIf { it > 0 } ?: 55,
                placement,
                crackleAd,
                ""
            )
            // This runs for every successful load, including ones after the first has been
            // reported.
            onLoaded(cpm / 1000.0)
            // Only the call that changes notified from false to true tells the listener, so a
            // second success is silent.
            if (notified.compareAndSet(
                    false,
                    true
                )
            ) {
                listener.onAdLoaded(cpm)
            }
        }
    }

    /**
     * Rewards are not forwarded from here.
     */
    override fun onUserRewarded(reward: CrackleReward) {}
}
