/*
 * Forwards LevelPlay interstitial callbacks for an app-open placement to a CrackleAdListener. Only
 * display, click, close and display-failure events are passed on. Load results and info changes
 * are ignored. showAppOpenAdCoroutine attaches it just before it shows a ready ad.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.LevelPlaySsp
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

class AppOpenAdListener(
    private val listener: CrackleAdListener,
    private val adapter: LevelPlaySsp
) : LevelPlayInterstitialAdListener {

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {}

    override fun onAdLoadFailed(error: LevelPlayAdError) {}

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        listener.onAdDisplayed()
    }

    override fun onAdDisplayFailed(
        error: LevelPlayAdError,
        adInfo: LevelPlayAdInfo
    ) {
        // The LevelPlay error is mapped by the adapter before the caller is told. The raw message
        // is then reported under an app-open tag, so it stays apart from the other formats'
        // display failures.
        listener.onAdFailedToShow(adapter.toAdsError(error))
        SdkCore.reportSspException("onAdDisplayFailedAppOpen=${error.getErrorMessage()}", "ssp=s2&core=1.1.6&sv=${LevelPlay.getSdkVersion()}&av=1.1.6.0")
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener.onAdClicked()
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener.onAdDismissed()
    }
}
