/*
 * Finishes a successful banner load by caching the layout with SdkCore and wiring its impression
 * callback. It then reports revenue and notifies the view listener, in that order.
 */
package tech.jalvalor.ironsource

import tech.jalvalor.s2.IronSourceSsp
import android.app.Activity
import android.view.ViewGroup
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class BannerLoadedRunner(
    private val layout: IronSourceBannerLayout,
    private val info: AdInfo,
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
) {
    fun run() {
        // Detach the banner from any previous container before caching it.
        if (layout.parent != null) {
            (layout.parent as? ViewGroup)?.removeAllViews()
        }
        // Revenue is scaled by 1000 into an eCPM, so 0.0025 becomes 2.5, and missing revenue gives
        // 0.0.
        val ecpm = (info.revenue?.times(1000)) ?: 0.0
        // The layout is cached as a one-item list with its size, and a non-positive ttl falls back
        // to 55.
        SdkCore.cacheAd(
            activity.applicationContext,
            adapter.name,
            adType,
            listOf(layout),
            ttl.takeIf { it > 0 } ?: 55,
            adId, CrackleAd(ecpm, size.width, size.height),
            ""
        )
        // Keyed by placement so the impression listener in InitRunner can run this callback once.
        IronSourceSsp.banners[placement] = callback
        // Receives the raw revenue, not the eCPM sent to the listener.
        revenueCallback.invoke(info.revenue)
        listener.onAdLoaded(ecpm)
    }
}
