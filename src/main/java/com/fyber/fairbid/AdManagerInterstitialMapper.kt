/*
 * Builds a GoogleCachedInterstitialAd around a loaded AdManagerInterstitialAd, pulling every other
 * collaborator from the given GoogleRewardedAdapter at conversion time.
 */
package com.fyber.fairbid

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd

internal class AdManagerInterstitialMapper(
    private val adapter: GoogleRewardedAdapter
) : InterstitialAdConverter<AdManagerInterstitialAd> {

    override fun convert(ad: AdManagerInterstitialAd): GoogleCachedInterstitialAd {
        return GoogleCachedInterstitialAd(
            ad,
            adapter.activityProvider,
            adapter.uiExecutor,
            adapter.activityInterceptor,
            adapter.googleAdapter,
            adapter.scheduledExecutor,
            adapter.googleAdapter.getAdDisplaySettings(),
        )
    }
}
