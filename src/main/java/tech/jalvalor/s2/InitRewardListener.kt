/*
 * Supplies a LevelPlay manual rewarded-video listener whose seven overrides all return without
 * acting, so ready, open, close, reward, click, show-failed and load-failed events passed to it
 * have no effect.
 */
package tech.jalvalor.s2

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener

// Rewarded listener that ignores every callback
class InitRewardListener : LevelPlayRewardedVideoManualListener {
    override fun onAdReady(adInfo: AdInfo?) {}

    /**
     * This is the only override here whose AdInfo is non-null, so Kotlin's parameter check throws
     * if the SDK passes null to it.
     */
    override fun onAdOpened(adInfo: AdInfo) {}

    override fun onAdClosed(adInfo: AdInfo?) {}

    override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) {}

    override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) {}

    override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {}

    override fun onAdLoadFailed(error: IronSourceError?) {}
}
