/*
 * Listens for a Bigo banner load and completes fetchResult only on error, mapping the Bigo AdError
 * to a fetch failure. A successful load does nothing here, so this listener never sets a result
 * for it.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener
import sg.bigo.ads.api.AdSize

internal class BigoBannerLoadListener(
    private val fetchResult: SettableFuture<DisplayableFetchResult?>,
    private val bannerSize: AdSize,
    private val screenUtils: ScreenUtils
) : AdLoadListener<Ad> {

    /**
     * Empty: a loaded ad does not complete fetchResult.
     */
    override fun onAdLoaded(ad: Ad?) {}

    override fun onError(error: AdError) {
        Logger.debug("BigoAdsBannerLoadListener - onAdError: ${error.code} ${error.message}")
        fetchResult.set(
            DisplayableFetchResult(
                AdErrorMapper.toFetchFailure(
                    error
                )
            )
        )
    }
}
