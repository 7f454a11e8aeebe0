/*
 * Listens to a LevelPlay banner view for a CrackleAdViewAdListener. A failed load destroys the
 * view, and then the failure, converted by adapter.toAdsError, goes to the listener. Clicks are
 * forwarded as they arrive. Display, leave-application, expand and collapse events only pass on to
 * the interface's default implementations.
 */
package tech.jalvalor.s2

import android.content.Context
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class LoadBannerAdListener(
    private val view: LevelPlayBannerAdView,
    private val listener: CrackleAdViewAdListener,
    private val adapter: LevelPlaySsp,
    private val context: Context,
    private val adType: AdFormat2,
    private val index: Int,
    private val extra: String,
    private val onReady: () -> Unit,
    private val onReadyWith: (Any?) -> Unit
) : LevelPlayBannerAdViewListener {
    
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) = Unit
    
    override fun onAdLoadFailed(error: LevelPlayAdError) {
        // The view is destroyed before the listener hears of the failure. Any code that reacts to
        // onAdFailedToLoad therefore sees a view that is already destroyed.
        view.destroy()
        listener.onAdFailedToLoad(
            adapter.toAdsError(error)
        )
    }
    
    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        // The LevelPlayAdInfo is dropped, so the listener hears only that a click happened.
        listener.onAdClicked()
    }
    
    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        super.onAdDisplayed(adInfo)
    }
    
    override fun onAdDisplayFailed(
        adInfo: LevelPlayAdInfo,
        error: LevelPlayAdError
    ) {
        super.onAdDisplayFailed(adInfo, error)
    }
    
    override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
        super.onAdLeftApplication(adInfo)
    }
    
    override fun onAdExpanded(adInfo: LevelPlayAdInfo) {
        super.onAdExpanded(adInfo)
    }
    
    override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {
        super.onAdCollapsed(adInfo)
    }
}
