/*
 * Receives callbacks for an app-open ad that is loaded through LevelPlay's interstitial format.
 * Only a load failure has an effect: the LevelPlay error is converted by adapter.toAdsError and
 * passed to the CrackleAdListener. Every other callback returns Unit.
 */
package tech.jalvalor.s2

import android.content.Context
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class LoadAppOpenAdListener(
    private val context: Context,
    private val adapter: LevelPlaySsp,
    private val ad: LevelPlayInterstitialAd,
    private val index: Int,
    private val extra: String,
    private val onReady: () -> Unit,
    private val onReadyWith: (Any?) -> Unit,
    private val listener: CrackleAdListener
) : LevelPlayInterstitialAdListener {
    
    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) = Unit
    
    override fun onAdDisplayFailed(
        error: LevelPlayAdError,
        adInfo: LevelPlayAdInfo
    ) = Unit
    
    override fun onAdClicked(adInfo: LevelPlayAdInfo) = Unit
    
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) = Unit
    
    /**
     * This overload takes the SDK's LevelPlayAdError. The no-argument toAdsError() is used in
     * loadAppOpenAd when setup throws and no SDK error exists.
     */
    override fun onAdLoadFailed(error: LevelPlayAdError) = listener.onAdFailedToLoad(
        adapter.toAdsError(error)
    )
    
    override fun onAdClosed(adInfo: LevelPlayAdInfo) = Unit
    
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) = Unit
}
