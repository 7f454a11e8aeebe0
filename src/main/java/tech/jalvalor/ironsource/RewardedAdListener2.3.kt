package tech.jalvalor.ironsource

import android.content.Context

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Listener for manual rewarded loads. Only load outcomes are forwarded; click, reward, open, close
 * and show callbacks do nothing here.
 */
class RewardedAdListener2(
    private val context: Context,
    private val adapter: ZZS9,
    private val adId: String,
    private val timeoutMs: Int,
    private val adTag: String,
    private val callback: () -> Unit,
    private val onRevenue: (Double) -> Unit,
    private val listener: CrackleAdListener
) : LevelPlayRewardedVideoManualListener {

    override fun onAdClicked(
        placement: Placement?,
        info: AdInfo?
    ) {
    }

    override fun onAdClosed(info: AdInfo?) = Unit

    override fun onAdLoadFailed(
        error: IronSourceError?
    ) {
        // Clears the rewarded busy flag before reporting the failure, so the caller can start
        // another rewarded load.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            ZZS9.rewardedBusy.set(false)
            listener.onAdFailedToLoad(adapter.adsErrorOf(error))
        }
    }

    override fun onAdOpened(info: AdInfo) = Unit

    override fun onAdReady(info: AdInfo?) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // eCPM is per-impression revenue times 1000, e.g. 0.0025 gives 2.5. A null info or
            // revenue gives 0.0.
            val ecpm = info?.revenue?.let { it * 1000 } ?: 0.0
            val ad = CrackleAd(ecpm, 0, 0)
            // A non-positive value falls back to 230
            SdkCore.reportAdLoaded(
                context.applicationContext,
                adapter.name,
                AdType.R,
                adId,
                if (timeoutMs <= 0) 230 else timeoutMs,
                adTag,
                ad,
                ""
            )
            // Keyed by adId, so a later ready event for the same adId replaces the stored
            // callback.
            ZZS9.rewardedCallbacks[adId] = callback
            // Receives the raw per-impression revenue, not the eCPM.
            onRevenue(info?.revenue ?: 0.0)
            listener.onAdLoaded(ecpm)
        }
    }

    override fun onAdRewarded(
        placement: Placement?,
        info: AdInfo?
    ) {
    }

    override fun onAdShowFailed(
        error: IronSourceError?,
        info: AdInfo?
    ) = Unit
}
