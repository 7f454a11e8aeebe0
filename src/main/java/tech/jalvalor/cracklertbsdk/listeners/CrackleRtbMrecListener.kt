package tech.jalvalor.cracklertbsdk.listeners

import androidx.annotation.Keep

/** Callbacks of a CrackleRtbMrecVideo: its load and display, the video's quartiles and its viewability. */
@Keep
interface CrackleRtbMrecListener {
    fun onAdLoadSucceeded()

    fun onAdLoadFailed()

    fun onAdDisplayed()

    fun onAdImpression()

    fun onAdClicked()

    fun onAdFailedToDisplay(errMsg: String)

    fun onAdFirstQuartileGenerated()

    fun onAdSecondQuartileGenerated()

    fun onAdThirdQuartileGenerated()

    fun onAdFourthQuartileGenerated()

    fun onAdViewabilityGenerated()
}
