/*
 * Runs VastParser's fetchWithTimeout over the ad's markup, passing 5.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.VastParser

class InterstitialTimeoutJob(private val ad: CrackleRtbInterstitialAd) {

    suspend fun run() = VastParser(ad.adMarkup, 5).fetchWithTimeout()
}
