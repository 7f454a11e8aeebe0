/*
 * Loads one Ad Manager native ad and reports the outcome to a CrackleAdViewAdListener.
 * NativeAdViewLoadedListener caches each loaded ad under a timestamped key and forwards revenue.
 * The AdListener here forwards clicks, reports failures directly, and on impression removes the
 * cached entry under whatever key the loaded listener holds at that moment. The key is the only
 * state shared between the two listeners, so the impression handler relies on onNativeAdLoaded
 * having run first.
 */
package tech.jalvalor.init

import tech.jalvalor.s3.GoogleAdManagerSsp
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

// Native-ad loader for GoogleAdManagerSsp.

fun loadNativeAd(
    initialKey: String,
    context: Context,
    adUnitId: String,
    adapter: GoogleAdManagerSsp,
    price: Double,
    params: Bundle,
    listener: CrackleAdViewAdListener,
    ttl: Int,
    placement: String,
    onRevenue: (Double) -> Unit,
    onImpression: () -> Unit,
) {
    try {
        // Each loaded ad is cached under the key plus a load timestamp; the
        // impression handler reads the latest key back from the listener.
        val nativeAdLoadedListener =
            NativeAdViewLoadedListener(initialKey, price, context, adapter, ttl, placement, listener, onRevenue)
        val loader = AdLoader.Builder(context, adUnitId)
            .forNativeAd(nativeAdLoadedListener)
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    listener.onAdClicked()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adError.responseInfo?.let { AdController.initFromConfig(context, it.toString()) }
                    // With a single load there is no counter: every failure goes straight to the
                    // listener.
                    listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
                }

                override fun onAdImpression() {
                    // Reads key when the impression fires rather than when the loader is built, so
                    // it sees the timestamped value set in onNativeAdLoaded.
                    AdController.removeCachedAd(nativeAdLoadedListener.key)
                    onImpression()
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        loader.loadAd(adapter.buildAdRequest(price, params))
    } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) {
        val stack = e.stackTraceToString()
        // Same exception reporting as the interstitial loader, ending in the adapter's internal
        // error.
        AdController.reportSspException(stack, "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
        listener.onAdFailedToLoad(adapter.internalError())
    }
}

/**
 * key starts as initialKey and is reassigned on every load, which is why it is a public var read
 * by the impression handler.
 */
internal class NativeAdViewLoadedListener(
    var key: String,
    private val price: Double,
    private val context: Context,
    private val adapter: GoogleAdManagerSsp,
    private val ttl: Int,
    private val placement: String,
    private val listener: CrackleAdViewAdListener,
    private val onRevenue: (Double) -> Unit,
) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        // Example: key "slot" loaded at millisecond 1000 becomes "slot_1000". A second load
        // through the same listener appends again, giving "slot_1000_2000".
        key = "${key}_${System.currentTimeMillis()}"
        nativeAd.responseInfo?.let { AdController.initFromConfig(context, it.toString()) }
        val ad = CrackleAd(price, 0, 0)
        // A ttl of zero or less falls back to 55. The ad is cached under the timestamped key.
        AdController.cacheAd(
            context.applicationContext, adapter.name, AdFormat2.N,
            adapter.buildNativeAd(nativeAd, context),
            ttl.takeIf { it > 0 } ?: 55, placement, ad, key,
        )
        // Micros are divided by 1,000,000, so 250,000 micros reports 0.25.
        nativeAd.setOnPaidEventListener { onRevenue(it.valueMicros.toDouble() / 1000000) }
        // There is no first-success guard here, so each load is reported.
        listener.onAdLoaded(price)
    }
}
