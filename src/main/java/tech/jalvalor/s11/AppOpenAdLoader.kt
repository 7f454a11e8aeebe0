/*
 * Builds a Vungle interstitial for a placement, attaches an AppOpenAdEventListener that carries
 * the price, count, tag and callback through to caching, and starts the load. A throwable from
 * building or starting the ad is reported to the core and ends as a load failure.
 */
package tech.jalvalor.s11

import android.content.Context
import com.vungle.ads.InterstitialAd
import com.vungle.ads.VungleAds
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class AppOpenAdLoader(
    private val context: Context,
    private val placementId: String,
    private val listener: CrackleAdListener,
    private val adapter: VungleSsp,
    private val value: Double,
    private val count: Int,
    private val tag: String,
    private val function: (Double) -> Unit,
) {
    fun load() {
        try {
            // The ad is built on the application context, while the listener keeps the context
            // that was passed in.
            InterstitialAd(context.applicationContext, placementId).apply {
                adListener = AppOpenAdEventListener(
                    listener = listener,
                    adapter = adapter,
                    value = value,
                    count = count,
                    function = function,
                    context = context,
                    tag = tag,
                    ad = this,
                )
                // Inside apply this resolves to the ad's own load, not this loader's. The listener
                // is set just before, so the load's callbacks reach it.
                load()
            }
        } catch (t: Throwable) {
            AdController.reportSspException(
                t.stackTraceToString(),
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
            // The error is built with no Vungle error, since none exists when the call itself
            // throws.
            listener.onAdFailedToLoad(adapter.toAdsError())
        }
    }
}
