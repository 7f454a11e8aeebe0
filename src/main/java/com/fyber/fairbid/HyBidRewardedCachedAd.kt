/*
 * Wraps a HyBidRewardedAd as a fetchable, cacheable ad. The init block creates the listener first,
 * builds the ad with or without appId, and then gives the listener its reference back to the ad.
 * fetch starts either a markup-based prepare or a mediated load and returns the same fetchFuture
 * on every call. show always returns adDisplay and either plays the ad or reports NOT_READY on its
 * display stream.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd

internal abstract class HyBidRewardedCachedAd(
        verveSdkApiWrapper: VerveSdkApiWrapper,
        context: Context,
        zoneId: String,
        appId: String?,
        internal val adDisplay: AdDisplay
) : FetchableAd, CachedAd {
    /**
     * One future shared by every fetch call; code in this class never completes it.
     */
    private val fetchFuture = SettableFuture.create<DisplayableFetchResult>()
    private val hyBidAd: HyBidRewardedAd

    init {
        val rewardedAd = HyBidRewardedAdListener(this, HyBidAdEventTracker())

        hyBidAd = if (appId != null) {
            HyBidRewardedAd(context, appId, zoneId, rewardedAd)
        } else {
            HyBidRewardedAd(context, zoneId, rewardedAd)
        }


        // This is needed since the listener has to be initialized before the ad, but the
        // listener also has a reference to the ad. This is the easiest workaround.
        rewardedAd.rewardedAd = hyBidAd
    }

    override fun fetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val pmnAd = fetchOptions.pmnAd
        hyBidAd.setMediationVendor("f")

        // PMN loads pass the markup carried in fetchOptions.pmnAd to prepareAd, which is null when
        // pmnAd is absent; other loads enable mediation before calling load.
        if (fetchOptions.isPmnLoad) {
            hyBidAd.prepareAd(pmnAd?.markup)
        } else {
            hyBidAd.setMediation(true)
            hyBidAd.load()
        }
        return fetchFuture
    }

    override fun isAvailable(): Boolean =
            hyBidAd.isReady

    override fun show(): AdDisplay =
            adDisplay.also {
                // Readiness is checked again at show time; when the ad is not ready, the caller
                // still receives adDisplay, with NOT_READY sent on its display event stream.
                if (hyBidAd.isReady) {
                    hyBidAd.show()
                } else {
                    adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
                }
            }
}
