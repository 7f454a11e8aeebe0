/*
 * Defers the view's scheduleRefresh call until this callback is invoked.
 */
package tech.jalvalor.core_sdk.ads

internal class MediationViewRefreshLambda(
    private val view: tech.jalvalor.core_sdk.ads.CrackleMediationAdView
) : () -> Unit {
    override fun invoke() {
        view.scheduleRefresh()
    }
}
