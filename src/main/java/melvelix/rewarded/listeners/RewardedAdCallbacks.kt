package melvelix.rewarded.listeners

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

/**
 * Every hook here has an empty body, so none of them grants a reward.
 */
object RewardedAdCallbacks {

    @JvmStatic
    fun onAdReady(listener: LevelPlayRewardedAdListener, adInfo: LevelPlayAdInfo) {
        // This callback is invoked when the ad is ready.
    }

    /**
     * Parameter order is error then ad info, matching the interstitial show-failure hook.
     */
    @JvmStatic
    fun onAdShowFailed( listener: LevelPlayRewardedAdListener, error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdOpened(listener: LevelPlayRewardedAdListener, adInfo: LevelPlayAdInfo) {
        // This callback is invoked when the ad is displayed on the user's screen.
    }

    @JvmStatic
    fun onAdClosed(listener: LevelPlayRewardedAdListener, adInfo: LevelPlayAdInfo) {
        // This callback is invoked when the ad is closed.
    }
}
