/*
 * Builds Google Ad Manager requests and loads interstitial and rewarded ads through the Google
 * Mobile Ads SDK. Both loadAd methods cast the request to AdManagerAdRequest, so the request
 * passed to them must come from createAdRequest.
 */
package com.fyber.fairbid

import android.content.Context
import android.os.Bundle
import com.fyber.fairbid.internal.Logger
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * Implementation of [AdMobAdapterBase] for GAM ([AdManagerInterstitialAd]).
 */
internal object GamAdLoader : AdMobAdapterBase() {

    override fun createAdRequest(
        extrasBundle: Bundle,
        marketingVersion: String
    ): AdRequest =
        AdManagerAdRequest.Builder().apply {
            setRequestAgent("FyberFairBid_3.62.0")
            // An empty extras bundle is skipped, so no AdMob network extras are attached and
            // nothing is logged.
            if (!extrasBundle.isEmpty) {
                addNetworkExtrasBundle(AdMobAdapter::class.java, extrasBundle)
                Logger.debug("GAMApiWrapper - Google ads extras appended by: $extrasBundle")
            }
        }.build()


    /**
     * loadCallback is typed Any here; the caller must pass an AdManagerInterstitialAdLoadCallback,
     * or the cast throws ClassCastException.
     */
    override fun loadAd(
        context: Context,
        id: String,
        adRequest: AdRequest,
        loadCallback: Any
    ) {
        // Load the Ad in the Interstitial space
        AdManagerInterstitialAd.load(
            context,
            id,
            adRequest as AdManagerAdRequest,
            loadCallback as AdManagerInterstitialAdLoadCallback
        )
    }

    /**
     * The rewarded path uses RewardedAd.load with the same Ad Manager request type as the
     * interstitial path.
     */
    override fun loadAd(
        context: Context,
        id: String,
        adRequest: AdRequest,
        loadCallback: GoogleRewardedFetchListener
    ) {
        // Fetch the rewarded ad
        RewardedAd.load(context, id, adRequest as AdManagerAdRequest, loadCallback)
    }
}
