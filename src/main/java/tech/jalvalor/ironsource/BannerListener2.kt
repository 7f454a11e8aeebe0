/*
 * Forwards LevelPlay banner events for one banner layout to a CrackleAdViewAdListener. A load
 * failure destroys the layout through the adapter and then reports the converted error, both on
 * the main thread. A click is passed straight to the listener, and the other events are
 * acknowledged without action.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.IronSourceSsp
import android.app.Activity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class BannerListener2(
    private val layout: IronSourceBannerLayout,
    private val size: ISBannerSize,
    private val activity: Activity,
    private val adapter: IronSourceSsp,
    private val adType: AdFormat2,
    private val ttl: Int,
    private val adId: String,
    private val placement: String,
    private val callback: () -> Unit,
    private val revenueCallback: (Double) -> Unit,
    private val listener: CrackleAdViewAdListener
) : LevelPlayBannerListener {
    override fun onAdLoaded(adInfo: AdInfo?) {}

    /**
     * The work is posted to the process lifecycle scope on Dispatchers.Main, so the layout is torn
     * down before the listener hears of the failure and can react.
     */
    override fun onAdLoadFailed(error: IronSourceError) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            adapter.destroyBanner(layout)
            listener.onAdFailedToLoad(adapter.toAdsError(error))
        }
    }

    override fun onAdClicked(adInfo: AdInfo) {
        listener.onAdClicked()
    }

    override fun onAdScreenPresented(adInfo: AdInfo) {}

    override fun onAdScreenDismissed(adInfo: AdInfo) {}

    override fun onAdLeftApplication(adInfo: AdInfo) {}
}
