/*
 * Loads a Vungle banner view. The core's format is mapped to a Vungle size, a view is built with
 * that size, and a BannerViewEventListener is attached before the load starts. The listener
 * carries the cache key, the impression callback, the price, the tag and the view itself. A
 * throwable from any of these steps, the size mapping included, is reported to the core and turned
 * into a load failure on the listener.
 */
package tech.jalvalor.s11

import android.content.Context
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class BannerAdLoader2(
    private val cacheKey: String,
    private val adapter: VungleSsp,
    private val adFormat: AdFormat2,
    private val context: Context,
    private val adUnitId: String,
    private val listener: CrackleAdViewAdListener,
    private val onImpression: () -> Unit,
    private val value: Double,
    private val count: Int,
    private val tag: String,
    private val function1: (Double) -> Unit,
) {
    fun load() {
        try {
            val vungleAdSize = adapter.toVungleAdSize(adFormat)
            VungleBannerView(context, adUnitId, vungleAdSize).apply {
                // The tag is qualified because, inside apply on a view, a bare tag would resolve
                // to the view's own tag property.
                adListener = BannerViewEventListener(
                    listener = listener,
                    adapter = adapter,
                    cacheKey = cacheKey,
                    onImpression = onImpression,
                    value = value,
                    count = count,
                    function1 = function1,
                    size = vungleAdSize,
                    context = context,
                    tag = this@BannerAdLoader2.tag,
                    adFormat = adFormat,
                    view = this,
                )
                // This resolves to the banner view's load. It runs after adListener is set, so no
                // callback is missed.
                load()
            }
        } catch (t: Throwable) {
            AdController.reportSspException(
                t.stackTraceToString(),
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
            listener.onAdFailedToLoad(adapter.toAdsError())
        }
    }
}
