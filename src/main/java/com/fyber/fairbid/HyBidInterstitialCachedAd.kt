/*
 * Wraps a HyBid interstitial as a fetchable cached ad. Construction builds the HyBid ad around a
 * listener, using the app-token constructor only when a token is supplied. Fetch either prepares
 * the ad from programmatic markup or starts a normal mediated load. It returns a shared future
 * that this class never completes itself. Show delegates to HyBid when the ad is ready and
 * otherwise sends NOT_READY on the display stream.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd

internal abstract class HyBidInterstitialCachedAd(
    verveSdkApiWrapper: VerveSdkApiWrapper,
    context: Context,
    zoneId: String,
    appToken: String?
) : FetchableAd, CachedAd {

    private val fetchFuture: SettableFuture<DisplayableFetchResult> = SettableFuture.create()

    private val hyBidAd: HyBidInterstitialAd
    val display: AdDisplay = AdDisplay.newBuilder().build()

    init {
        val listener = HyBidInterstitialListener(this, HyBidAdEventTracker())

        hyBidAd = if (appToken != null) {
            HyBidInterstitialAd(context, appToken, zoneId, listener)
        } else {
            HyBidInterstitialAd(context, zoneId, listener)
        }

        // Assigned after construction because the listener has to exist before the ad it listens
        // to.
        listener.hyBidAd = hyBidAd
    }

    override fun fetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val pmnAd = fetchOptions.pmnAd

        // Letting HyBid know which mediation vendor they are integrated with
        hyBidAd.mediationVendor = "f"

        if (fetchOptions.isPmnLoad) {
            hyBidAd.prepareAd(pmnAd?.markup)
        } else {
            hyBidAd.isMediation = true
            hyBidAd.load()
        }

        return fetchFuture
    }

    override fun isAvailable(): Boolean = hyBidAd.isReady

    override fun show(): AdDisplay {
        if (hyBidAd.isReady) {
            hyBidAd.show()
        } else {
            display.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return display
    }
}
