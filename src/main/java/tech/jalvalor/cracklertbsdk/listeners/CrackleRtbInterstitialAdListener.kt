package tech.jalvalor.cracklertbsdk.listeners

import androidx.annotation.Keep
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen

/** Callbacks of a CrackleRtbInterstitialAd: its load, then its display. */
@Keep
interface CrackleRtbInterstitialAdListener {
    fun onAdLoadSucceeded(adData: AdDataFullScreen)

    fun onAdLoadFailed(error: AdError)

    fun onAdFailedToDisplay(errMsg: String)

    fun onAdImpression()

    fun onAdDisplayed()

    fun onAdClicked()

    fun onAdDismissed()
}
