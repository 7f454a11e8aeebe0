package tech.jalvalor.s2

import android.content.Context
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.ssp.cacheLoadedAd

/**
 * Listener for a standard interstitial: a loaded ad is cached with the core, a load failure is
 * translated through adapter.toAdsError.
 */
internal class LoadInterstitialAdListener(
    private val bidFloor: Double,
    private val context: Context,
    private val adapter: LevelPlaySsp,
    private val ad: LevelPlayInterstitialAd,
    private val index: Int,
    private val extra: String,
    private val onReady: () -> Unit,
    private val onReadyWith: (Double) -> Unit,
    private val listener: CrackleAdListener
) : LevelPlayInterstitialAdListener {
    
    /**
     * Display, click, close and info-change events are ignored here.
     */
    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) = Unit
    
    override fun onAdDisplayFailed(
        error: LevelPlayAdError,
        adInfo: LevelPlayAdInfo
    ) = Unit
    
    override fun onAdClicked(adInfo: LevelPlayAdInfo) = Unit
    
    /**
     * The loaded ad is cached with the core, then the listener and onReady hear of it.
     */
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        adapter.cacheLoadedAd(context, AdFormat2.I, ad, index, ad.adUnitId, bidFloor, extra, onReadyWith)
        listener.onAdLoaded(bidFloor)
        onReady()
    }
    
    override fun onAdLoadFailed(error: LevelPlayAdError) = listener.onAdFailedToLoad(
        adapter.toAdsError(error)
    )
    
    override fun onAdClosed(adInfo: LevelPlayAdInfo) = Unit
    
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) = Unit
}
