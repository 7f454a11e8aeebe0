package tech.jalvalor.core_sdk.listener

import androidx.annotation.Keep
import tech.jalvalor.core_sdk.AdsError

/**
 * Events of a full-screen ad (interstitial, rewarded, rewarded interstitial, app open).
 */
@Keep
interface CrackleAdListener {
    fun onAdLoaded(price: Double)
    fun onAdFailedToLoad(error: AdsError)
    fun onAdDisplayed()
    fun onAdFailedToShow(error: AdsError)
    fun onAdDismissed()
    fun onAdClicked()

    // Events the network adapters pass on; nothing in the core acts on them.
    fun onAdImpression() {}
    fun onAdLeftApplication() {}
}
