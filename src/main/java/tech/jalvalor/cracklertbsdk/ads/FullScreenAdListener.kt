package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.listeners.AdListener2

/**
 * What a full-screen ad hears from its markup player (FullScreenAdLauncher, ShowFullScreenStatic), under the
 * names of the ad's own callbacks: the player reports display as onAdDisplayed, its close as onAdLoaded and a
 * failure as onAdFailedToLoad.
 */
internal interface FullScreenAdListener : AdListener2 {
    fun onAdImpression()

    fun onAdDismissed()

    fun onAdFailedToDisplay(error: String)

    override fun onAdDisplayed() = onAdImpression()

    override fun onAdLoaded() = onAdDismissed()

    override fun onAdFailedToLoad(errorCode: Int, errorMessage: String) = onAdFailedToDisplay(errorMessage)

    override fun onAdViewabilityGenerated() {}
}
