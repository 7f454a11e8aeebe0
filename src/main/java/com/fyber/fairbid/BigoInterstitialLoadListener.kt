/*
 * Bridges Bigo interstitial load callbacks into a fetch future. Only errors are handled: the Bigo
 * error is mapped to a fetch failure and the future is completed with it, while a successful load
 * sets nothing here.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.InterstitialAd

internal class BigoInterstitialLoadListener(private val fetchResult: SettableFuture<in DisplayableFetchResult>) :
    AdLoadListener<InterstitialAd> {
    override fun onAdLoaded(ad: InterstitialAd?) {
        // Unused
    }

    override fun onError(error: AdError) {
        Logger.debug("BigoAdsInterstitialLoadListener - onError: ${error.code} ${error.message}")
        fetchResult.set(DisplayableFetchResult(AdErrorMapper.toFetchFailure(error)))
    }

}
