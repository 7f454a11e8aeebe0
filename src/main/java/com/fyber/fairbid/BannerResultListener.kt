/*
 * Receives the result of a banner display and completes the given future with the display result,
 * placement show and ad display bundled together.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger

internal class BannerResultListener(private val future: SettableFuture<ShowResultData>) : DisplayResultListener {
    override fun onDisplayResult(displayResult: DisplayResult, placementShow: PlacementShow, adDisplay: AdDisplay) {
        Logger.debug("BannerView - Banner request finished. Setting its result to be used on the next time interval")
        future.set(ShowResultData(displayResult, placementShow, adDisplay))
    }
}
