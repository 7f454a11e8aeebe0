/*
 * Starts a full-screen load for an app-open ad, reading price, unit info and listener from the ad
 * when invoked rather than when built.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.FullScreenAdManager

internal class AppOpenAdLoadAction(
    private val ad: CrackleAppOpenAd,
    private val adUnitId: String
) : () -> Unit {
    override fun invoke() {
        FullScreenAdManager.loadFullScreenAd(
            ad.bidPrice,
            adUnitId,
            AppOpenLoadAndCacheRef(ad),
            AppOpenAdAssignCallback(ad),
            AppOpenLoadAndReturnRef(ad),
            ad.adUnitInfo,
            ad.listener
        )
    }

}
