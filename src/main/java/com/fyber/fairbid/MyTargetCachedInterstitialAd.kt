/*
 * Wraps a myTarget interstitial for one placement id. The InterstitialAd is built from the context
 * held here the first time show runs. show returns the AdDisplay passed in at construction.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import com.my.target.ads.InterstitialAd

internal class MyTargetCachedInterstitialAd(
    private val placementId: Int,
    private val context: Context,
    val adDisplay: AdDisplay
) : BaseCachedAd2() {
    /**
     * Built once on first access; every later show reuses the same InterstitialAd.
     */
    val lazyInterstitialAd: Lazy<InterstitialAd> = lazy {
        createInterstitialAd(placementId, this)
    }

    override val isAvailable = true

    override fun show(): AdDisplay {
        Logger.debug("MyTargetCachedInterstitialAd - show() called")
        lazyInterstitialAd.value.show()
        return adDisplay
    }

    companion object {
        fun createInterstitialAd(
            placementId: Int,
            myTargetInterstitialAd: MyTargetCachedInterstitialAd
        ) = InterstitialAd(
            placementId,
            myTargetInterstitialAd.context
        )
    }
}
