package tech.jalvalor.cracklertbsdk.listeners

import androidx.annotation.Keep
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.data.AdData

/** Callbacks of a CrackleRtbBannerView; a load reports the ad's data and the bid response it came from. */
@Keep
interface CrackleRtbBannerViewListener {
    fun onAdLoadSucceeded(adData: AdData, ad: String)

    fun onAdLoadFailed(error: AdError)

    fun onAdFailedToDisplay()

    fun onAdClicked()

    fun onAdDisplayed()

    fun onAdImpression()
}
