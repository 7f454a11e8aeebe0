package tech.jalvalor.core_sdk.listener

import androidx.annotation.Keep
import tech.jalvalor.core_sdk.AdsError

/**
 * Events of an ad shown in a view (banner, unified, native).
 */
@Keep
interface CrackleAdViewAdListener {
    fun onAdLoaded(price: Double)
    fun onAdFailedToLoad(error: AdsError)
    fun onAdClicked()

    // Events the network adapters pass on; nothing in the core acts on them.
    fun onAdImpression() {}
    fun onAdLeftApplication() {}
    fun onAdExpanded() {}
    fun onAdCollapsed() {}
}
