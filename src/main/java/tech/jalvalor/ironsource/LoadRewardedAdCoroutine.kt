/*
 * Starts a manual rewarded-video load through IronSource when invoked as a suspend function on a
 * coroutine scope. It sets the waterfall floor from the given price, registers a
 * RewardedAdListener2 built from the constructor values, then requests the load. If any of these
 * steps throws, it reports the stack trace to SdkCore, clears the shared rewardedBusy flag and
 * tells the listener that loading failed.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.IronSourceSsp
import android.content.Context

import com.ironsource.mediationsdk.IronSource
import com.unity3d.mediation.LevelPlay

import kotlinx.coroutines.CoroutineScope

import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class LoadRewardedAdCoroutine(
    private val adapter: IronSourceSsp,
    private val price: Double,
    private val listener: CrackleAdListener,
    private val context: Context,
    private val adId: String,
    private val timeoutMs: Int,
    private val adTag: String,
    private val callback: () -> Unit,
    private val onRevenue: (Double) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            adapter.setWaterfallFloor(price, IronSource.AD_UNIT.REWARDED_VIDEO)
            // The listener is registered before loadRewardedVideo, so callbacks from this load go
            // to this RewardedAdListener2.
            IronSource.setLevelPlayRewardedVideoManualListener(
                IronSourceSsp.RewardedAdListener2(
                    context,
                    adapter,
                    adId,
                    timeoutMs,
                    adTag,
                    callback,
                    onRevenue,
                    listener
                )
            )
            IronSource.loadRewardedVideo()
        } catch (badException: Throwable) {
            SdkCore.reportSspException(badException.stackTraceToString(),
                "ssp=s9&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
            // Reset to false so the flag does not stay set after a failed start.
            IronSourceSsp.rewardedBusy.set(false)
            listener.onAdFailedToLoad(adapter.toAdsError())
        }
    }
}
