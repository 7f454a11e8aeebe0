/*
 * Zero-argument callback that asks the wrapped ad view to schedule its next refresh.
 */
package tech.jalvalor.core_sdk.ads

class AdViewRefreshAction(private val adView: CrackleAdView) : () -> Unit {
    override fun invoke() {
        this.adView.scheduleRefresh()
    }
}
