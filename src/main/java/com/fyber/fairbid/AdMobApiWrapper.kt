/*
 * Builds Google Mobile Ads requests and starts interstitial and rewarded loads for the AdMob
 * adapter by overriding the hooks of AdMobAdapterBase. createAdRequest puts the network extras and
 * the optional ad string into an AdRequest. The two load methods pass that request and the
 * caller's callback to the SDK's static load calls.
 */
package com.fyber.fairbid

import android.content.Context
import android.os.Bundle
import com.fyber.fairbid.internal.Logger
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * Production wrapper around the Google Mobile Ads API calls used by the AdMob adapter.
 */
internal object AdMobApiWrapper : AdMobAdapterBase() {

    /**
     * The untyped callback must be an InterstitialAdLoadCallback, or the cast throws
     * ClassCastException.
     */
    override fun loadAdWithCallback(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: Any) {
        InterstitialAd.load(context, adUnitId, adRequest, loadCallback as InterstitialAdLoadCallback)
    }

    override fun createAdRequest(networkExtrasBundle: Bundle, adString: String?): AdRequest {
        val adRequest = AdRequest.Builder().apply {
            setRequestAgent("ExampleFairBid_3.62.0")
            // Extras are attached only when the bundle holds at least one entry, so an empty
            // bundle adds nothing.
            if (networkExtrasBundle.size() > 0) {
                addNetworkExtrasBundle(AdMobAdapter::class.java, networkExtrasBundle)
                Logger.debug(
                    "AdMobApiWrapper - Google ads extras appended by: $networkExtrasBundle"
                )
            }
            // A null or empty ad string leaves the request without one.
            if (!adString.isNullOrEmpty()) {
                setAdString(adString)
            }
        }.build()
        return adRequest
    }

    override fun loadAd(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: GoogleRewardedFetchListener) {
        RewardedAd.load(context, adUnitId, adRequest, loadCallback)
    }

}
