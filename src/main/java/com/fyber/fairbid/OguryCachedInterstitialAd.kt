/*
 * Loads and shows one Ogury interstitial for an ad unit, reporting the fetch outcome through a
 * single future owned by the instance. load attaches a listener that holds that future and this
 * ad, then loads either from PMN markup or normally. Either the listener or the markup check
 * completes the future. The underlying OguryInterstitialAd is created lazily on first use,
 * whichever of load, show or isAvailable comes first.
 */
package com.fyber.fairbid

import android.content.Context
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.ogury.ad.OguryInterstitialAd

/**
 * This is the CachedAd class for Ogury Interstitials.
 */
class OguryCachedInterstitialAd(
    oguryApiWrapper: OguryApiWrapper,
    adUnitId: String,
    context: Context,
    adDisplay: AdDisplay
) : OguryCachedAd(adUnitId, context, adDisplay, false), FetchableAd {

    private val interstitialAd by lazy {
        createOguryInterstitialAd(oguryApiWrapper, context, adUnitId)
    }

    override fun isAvailable(): Boolean {
        Logger.debug("OguryCachedInterstitialAd - isAvailable() called")
        return interstitialAd.isLoaded
    }

    override fun show(): AdDisplay {
        interstitialAd.show()
        Logger.debug("OguryCachedInterstitialAd - show() called")
        return adDisplay
    }

    override fun load(fetchOptions: FetchOptions): SettableFuture<Any> {
        Logger.debug("OguryCachedInterstitialAd - load() called")

        @Suppress("UNCHECKED_CAST")
        val listener = OguryInterstitialListener(future as SettableFuture<DisplayableFetchResult>, this)
        interstitialAd.setListener(listener)

        if (fetchOptions.isPmnLoad) {
            val pmnAd: PMNAd? = fetchOptions.pmnAd
            // pmnAd?.markup is null when pmnAd is null, so a missing PMN ad, a null markup or an
            // empty markup all fall through to the failure branch.
            pmnAd?.markup.takeUnless {
                it.isNullOrEmpty() || pmnAd == null
            }?.let {
                interstitialAd.load(it)
            } ?: run {
                val message = "PMN markup is null or empty"
                Logger.debug("OguryCachedInterstitialAd - $message")
                future.set(
                    DisplayableFetchResult(
                        FetchFailure(RequestFailure.INTERNAL, message)
                    )
                )
            }
        } else {
            interstitialAd.load()
        }

        // Every call returns the same future instance, which is created together with the object.
        return future
    }

    val future: SettableFuture<Any> = SettableFuture.create()

    companion object {
        /**
         * @return a [OguryInterstitialAd] object that corresponds to the provided [adUnitId].
         */
        fun createOguryInterstitialAd(
            oguryApiWrapper: OguryApiWrapper,
            context: Context,
            adUnitId: String
        ): OguryInterstitialAd {
            return OguryInterstitialAd(context, adUnitId, OguryApiWrapper.oguryMediationNetwork)
        }
    }
}
