/*
 * Runs VastParser's fetchWithTimeout over the rewarded markup, passing 30.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.VastParser

class RewardedTimeoutJob(private val ad: CrackleRtbRewardedAd) {

    suspend fun run() = VastParser(ad.adMarkup, 30).fetchWithTimeout()
}
