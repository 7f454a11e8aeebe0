package tech.jalvalor.cracklertbsdk.listeners

import androidx.annotation.Keep
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdDataNative

/** Callbacks of a CrackleRtbNative: its load, then its display. */
@Keep
interface CrackleRtbNativeListener {
    fun onAdLoadSucceeded(adData: AdDataNative)

    fun onAdLoadFailed(error: AdError)

    fun onAdFailedToDisplay()

    fun onAdDisplayed()

    fun onAdImpression()

    fun onAdClicked()
}
