/*
 * Handles a successful app-open load: it caches the RTB ad with AdController under this adapter's
 * name and the AO format, then reports revenue and tells the listener the CPM.
 */
package tech.jalvalor.s10

import android.content.Context

import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen

internal fun appOpenAdLoadSucceeded(
    rtbAd: AdDataFullScreen,
    context: Context,
    adapter: CrackleRtbSsp,
    ad: CrackleRtbInterstitialAd,
    abTestingType: Int,
    adKey: String,
    onRevenue: (Double) -> Unit,
    listener: CrackleAdListener

) {
    AdController.cacheAd(
        context.applicationContext,
        adapter.name,
        AdFormat2.AO,
        ad,
        // 55 is used when no positive value was passed in
        if (abTestingType <= 0) 55 else abTestingType,
        adKey,
        CrackleAd(
            rtbAd.cpm,
            0,
            0
        ),
        ""
    )
    // Dividing by 1000 turns the CPM into revenue for one impression, so a CPM of 2.5 gives
    // 0.0025, while onAdLoaded still receives 2.5.
    onRevenue(rtbAd.cpm / 1000.0)
    listener.onAdLoaded(rtbAd.cpm)

}
