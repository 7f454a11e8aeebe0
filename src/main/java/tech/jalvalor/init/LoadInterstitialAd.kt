/*
 * Starts an Ad Manager interstitial load and, when nativeAdUnitId is not empty, a native load in
 * parallel with the same price and params. Both paths share an AtomicBoolean that marks the first
 * success and an AtomicInteger that counts loads still able to fail. Together they make the
 * listener hear onAdLoaded at most once, and onAdFailedToLoad only after every started load has
 * failed. Each successful ad has its response info passed to AdController.initFromConfig, is
 * cached through AdController.cacheAd and gets a paid-event hook that forwards revenue. The native
 * success path lives in NativeAdLoadedListener, which receives the same loaded flag.
 */
package tech.jalvalor.init

import tech.jalvalor.s3.GoogleAdManagerSsp
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdListener

// Interstitial + paired-native loader for GoogleAdManagerSsp.

fun loadInterstitialAd(
    nativeAdUnitId: String,
    context: Context,
    adUnitId: String,
    adapter: GoogleAdManagerSsp,
    price: Double,
    params: Bundle,
    listener: CrackleAdListener,
    ttl: Int,
    placement: String,
    onRevenue: (Double) -> Unit,
    onImpression: () -> Unit,
) {
    try {
        // With a native unit set both loads race: the first success is reported,
        // a failure only once every load has failed.
        val loaded = AtomicBoolean(false)
        // Starts at the number of loads issued below: 1 for the interstitial alone, 2 when the
        // native load is also started. Only failure handlers decrement it.
        val remaining = AtomicInteger(if (nativeAdUnitId.isEmpty()) 1 else 2)

        AdManagerInterstitialAd.load(
            context, adUnitId, adapter.buildAdRequest(price, params),
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    // The string form of the response info is what initFromConfig receives, here
                    // on success and in both failure handlers when responseInfo is non-null.
                    val body = interstitialAd.responseInfo.toString()
                    AdController.initFromConfig(context, body)
                    val ad = CrackleAd(price, 0, 0)
                    // Cached even when the native ad has already won. A ttl of zero or less
                    // falls back to 230.
                    AdController.cacheAd(
                        context.applicationContext, adapter.name, AdFormat2.I,
                        interstitialAd, ttl.takeIf { it > 0 } ?: 230,
                        placement, ad, "",
                    )
                    // valueMicros is in millionths of the currency unit, so 1,500,000 micros
                    // reports 1.5 to onRevenue.
                    interstitialAd.onPaidEventListener =
                        OnPaidEventListener { onRevenue(it.valueMicros.toDouble() / 1000000) }
                    // compareAndSet lets only the first success, from this callback or
                    // NativeAdLoadedListener, call onAdLoaded. The slower one has still cached its
                    // ad above.
                    if (loaded.compareAndSet(false, true)) {
                        listener.onAdLoaded(price)
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adError.responseInfo?.let { AdController.initFromConfig(context, it.toString()) }
                    // Example with a native unit: the interstitial fails and the count goes from 2
                    // to 1, so nothing is reported. The native load then fails and the count goes
                    // from 1 to 0, so this error is reported. If either load had succeeded, loaded
                    // is true and no failure is sent.
                    if (remaining.decrementAndGet() == 0 && !loaded.get()) {
                        listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
                    }
                }
            },
        )

        if (nativeAdUnitId.isNotEmpty()) {
            val nativeLoader = AdLoader.Builder(context, nativeAdUnitId)
                .forNativeAd(
                    NativeAdLoadedListener(price, context, adapter, ttl, placement, loaded, listener, onRevenue),
                )
                .withAdListener(object : AdListener() {
                    override fun onAdClicked() {
                        listener.onAdClicked()
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adError.responseInfo?.let { AdController.initFromConfig(context, it.toString()) }
                        // Shares the counter with the interstitial failure handler, so whichever
                        // failure arrives last supplies the reported code and message.
                        if (remaining.decrementAndGet() == 0 && !loaded.get()) {
                            listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
                        }
                    }

                    override fun onAdImpression() {
                        onImpression()
                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
            // The native request is built separately from the interstitial one, from the same
            // price and params.
            nativeLoader.loadAd(adapter.buildAdRequest(price, params))
        }
    } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) {
        // Any Throwable thrown while building requests or starting loads is reported with its
        // stack trace and a query-style string that carries the Mobile Ads SDK version. It is then
        // surfaced to the listener as the adapter's internal error.
        val stack = e.stackTraceToString()
        AdController.reportSspException(stack, "ssp=s3&core=1.1.6&sv=${MobileAds.getVersion()}&av=1.1.6.0")
        listener.onAdFailedToLoad(adapter.internalError())
    }
}

/**
 * Success handler for the paired native load. It shares the loaded flag with the interstitial
 * callback but not the remaining counter, because successes never decrement it.
 */
internal class NativeAdLoadedListener(
    private val price: Double,
    private val context: Context,
    private val adapter: GoogleAdManagerSsp,
    private val ttl: Int,
    private val placement: String,
    private val loaded: AtomicBoolean,
    private val listener: CrackleAdListener,
    private val onRevenue: (Double) -> Unit,
) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        nativeAd.responseInfo?.let { AdController.initFromConfig(context, it.toString()) }
        val ad = CrackleAd(price, 0, 0)
        // The wrapped native ad is cached under the interstitial format. Here a ttl of zero or
        // less falls back to 55, not 230.
        AdController.cacheAd(
            context.applicationContext, adapter.name, AdFormat2.I,
            adapter.buildNativeAd(nativeAd, context),
            ttl.takeIf { it > 0 } ?: 55, placement, ad, "",
        )
        nativeAd.setOnPaidEventListener { onRevenue(it.valueMicros.toDouble() / 1000000) }
        // Same first-success guard as the interstitial callback, so a later interstitial success
        // will not report again.
        if (loaded.compareAndSet(false, true)) {
            listener.onAdLoaded(price)
        }
    }
}
