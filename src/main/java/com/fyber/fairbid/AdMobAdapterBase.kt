/*
 * Declares the AdMob loading contract. A subclass builds an AdRequest from a Bundle of extras and
 * optional keywords, then loads an ad unit with it, reporting either to a
 * GoogleRewardedFetchListener or to an untyped listener. The companion starts MobileAds and calls
 * back through onInitialized once initialization reports.
 */
package com.fyber.fairbid

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus

internal abstract class AdMobAdapterBase {
    abstract fun loadAdWithCallback(context: Context, adUnitId: String, adRequest: AdRequest, fetchListener: Any)
    abstract fun loadAd(context: Context, adUnitId: String, adRequest: AdRequest, fetchListener: GoogleRewardedFetchListener)
    abstract fun createAdRequest(extras: Bundle, keywords: String?): AdRequest

    companion object {
        fun onInitialized(onInitialized: () -> Unit, initializationStatus: InitializationStatus) {
            // the status is ignored, the callback runs either way
            onInitialized()
        }

        fun initialize(context: Context, callback: () -> Unit) =
                MobileAds.initialize(context) { initializationStatus -> AdMobAdapterBase.onInitialized(callback, initializationStatus) }
    }
}
