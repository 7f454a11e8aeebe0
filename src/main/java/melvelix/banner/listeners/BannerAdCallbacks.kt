package melvelix.banner.listeners

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

/**
 * Every hook here has an empty body, so calling any of them has no effect.
 */
object BannerAdCallbacks {

    @JvmStatic
    fun onAdLoaded(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdClicked(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        // This callback is invoked when the ad is clicked.
    }

    /**
     * Unlike the other banner hooks, this one also receives the error alongside the ad info.
     */
    @JvmStatic
    fun onAdLoadFailed(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
    }

    @JvmStatic
    fun onAdExpanded(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        // This callback is invoked when the ad expands.
    }

    @JvmStatic
    fun onAdCollapsed(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        // This callback is invoked when the ad collapses.
    }

    @JvmStatic
    fun onAdLeftApplication(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        // This callback is invoked when the ad leaves the application.
    }
}
