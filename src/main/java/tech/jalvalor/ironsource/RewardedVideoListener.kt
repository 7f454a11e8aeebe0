package tech.jalvalor.ironsource

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener

/**
 * The process-wide manual rewarded listener InitRunner sets before init, so the SDK runs in
 * manual-load mode; each load and show replaces it with its own listener.
 */
internal class RewardedVideoListener : LevelPlayRewardedVideoManualListener {
    override fun onAdReady(info: AdInfo?) {}

    override fun onAdLoadFailed(error: IronSourceError?) {}

    override fun onAdOpened(info: AdInfo?) {}

    override fun onAdShowFailed(error: IronSourceError?, info: AdInfo?) {}

    override fun onAdClicked(placement: Placement?, info: AdInfo?) {}

    override fun onAdRewarded(placement: Placement?, info: AdInfo?) {}

    override fun onAdClosed(info: AdInfo?) {}
}
