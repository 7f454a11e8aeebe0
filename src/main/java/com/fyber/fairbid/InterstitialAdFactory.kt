/*
 * Wraps a loaded AdMob interstitial in a GoogleInterstitialCachedAd, using the activity provider,
 * executors, interceptor and adapter from the given adapter config.
 */
package com.fyber.fairbid

import com.fyber.fairbid.sdk.mediation.adapter.google.GoogleBaseNetworkAdapter
import com.google.android.gms.ads.interstitial.InterstitialAd

internal class InterstitialAdFactory(val adapterConfig: AdMobNetworkAdapter) :
    InterstitialAdConverter {
    override fun convert(ad: InterstitialAd): GoogleInterstitialCachedAd =
        adapterConfig.run {
            // The log tag comes from this same googleAdapter instance.
            val adapter: GoogleBaseNetworkAdapter = googleAdapter
            GoogleInterstitialCachedAd(
                ad,
                activityProvider,
                uiExecutor,
                activityInterceptor,
                adapter,
                scheduledExecutor,
                logTag = adapter.logTag
            )
        }

}
