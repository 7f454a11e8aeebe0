package melvelix.interstitial.listeners

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

/**
 * All hooks in this object have empty bodies and return without side effects.
 */
object InterstitialAdCallbacks {

    @JvmStatic
    fun onAdReady(listener: LevelPlayInterstitialAdListener, adInfo: LevelPlayAdInfo) {
        // This callback is invoked when the ad is ready.
    }

    @JvmStatic
    fun onAdOpened(listener: LevelPlayInterstitialAdListener, adInfo: LevelPlayAdInfo) {
    }

    /**
     * Error comes before ad info here, the reverse of the banner failure hook.
     */
    @JvmStatic
    fun onAdShowFailed(listener: LevelPlayInterstitialAdListener, error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
    }

    @JvmStatic
    fun onAdClosed(listener: LevelPlayInterstitialAdListener, adInfo: LevelPlayAdInfo) {
        // This callback is invoked when the ad is closed.
    }
}
