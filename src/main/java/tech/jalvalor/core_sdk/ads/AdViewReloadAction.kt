/*
 * Zero-argument callback that makes the captured ad view request a new ad with the unit ID and
 * config fixed at construction.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdUnitInfo

class AdViewReloadAction(
    private val adView: CrackleAdView,
    private val adConfig: AdUnitInfo,
    private val adUnitId: String
) : () -> Unit {
    override fun invoke() {
        this.adView.requestAd(
            this.adUnitId,
            this.adConfig
        )
    }
}
