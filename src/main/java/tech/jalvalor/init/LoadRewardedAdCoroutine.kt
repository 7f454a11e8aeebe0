/*
 * Starts up to three parallel loads for one rewarded placement through the Google Mobile Ads SDK:
 * a RewardedAd on adUnitId, an Ad Manager interstitial on gamUnitId when it is non-empty, and a
 * native ad on nativeId when it is non-empty. All the started loads share one AtomicInteger of
 * pending loads and one AtomicBoolean marking success. The shown callbacks use them so that
 * listener hears onAdLoaded once, for the first ad that arrives, and hears onAdFailedToLoad only
 * after every started load has failed. An exception thrown while starting the loads is reported
 * and turned into an internal-error failure.
 */
package tech.jalvalor.init

import tech.jalvalor.s3.GoogleAdManagerSsp
import tech.jalvalor.s14.AdMobVersionLogger
import tech.jalvalor.core_sdk.core.SdkCore
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardedAd
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdListener

/**
 * Coroutine body for loading rewarded ads.
 */
@Suppress("LongParameterList")
suspend fun loadRewardedAdCoroutine(
    nativeId: String,
    gamUnitId: String,
    context: Context,
    adUnitId: String,
    adapter: GoogleAdManagerSsp,
    price: Double,
    bundle: Bundle,
    listener: CrackleAdListener,
    ttl: Int,
    placement: String,
    onPaid: (Double) -> Unit,
    onImpression: () -> Unit
) {
    try {
        // Set by the first successful load, so later successes skip onAdLoaded and later failures
        // stay silent.
        val loaded = AtomicBoolean(false)
        // Counts the loads that get started: both ids set gives 3, one set gives 2, and neither
        // gives 1 for the RewardedAd alone. With both set, three failures take it 3, 2, 1, 0, and
        // only the callback that reaches 0 may report failure, and only while loaded is still
        // false.
        val remaining = AtomicInteger(
            when {
                nativeId.isNotEmpty() && gamUnitId.isNotEmpty() -> 3
                nativeId.isNotEmpty() || gamUnitId.isNotEmpty() -> 2
                else -> 1
            }
        )

        // Each load gets its own request from adapter.buildAdRequest, built from the same price
        // and bundle.
        RewardedAd.load(
            context,
            adUnitId,
            adapter.buildAdRequest(price, bundle),
            LoadRewardedAdCallback(
                remaining = remaining,
                loaded = loaded,
                listener = listener,
                context = context,
                price = price,
                adapter = adapter,
                ttl = ttl,
                placement = placement,
                onRevenue = onPaid
            )
        )

        // Skipped for an empty gamUnitId, which is why the counter starts one lower in that case.
        if (gamUnitId.isNotEmpty()) {
            AdManagerInterstitialAd.load(
                context,
                gamUnitId,
                adapter.buildAdRequest(price, bundle),
                LoadRewardedAdManagerCallback(
                    remaining = remaining,
                    loaded = loaded,
                    listener = listener,
                    context = context,
                    price = price,
                    adapter = adapter,
                    ttl = ttl,
                    placement = placement,
                    onPaid = onPaid
                )
            )
        }

        // Native success goes to onNativeAdLoaded, while RewardedAdListener2 handles native
        // failure, clicks and impressions through the same counter and flag.
        if (nativeId.isNotEmpty()) {
            AdLoader.Builder(context, nativeId)
                .forNativeAd { nativeAd ->
                    onNativeAdLoaded(
                        price,
                        context,
                        adapter,
                        ttl,
                        placement,
                        loaded,
                        listener,
                        onPaid,
                        nativeAd
                    )
                }.withAdListener(
                    RewardedAdListener2(
                        remaining = remaining,
                        loaded = loaded,
                        listener = listener,
                        context = context,
                        onImpression = onImpression
                    )
                )
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
                .loadAd(adapter.buildAdRequest(price, bundle))
        }
    } catch (error: Throwable) {
        // Catches anything thrown while building requests or starting loads. The stack trace is
        // reported with a fixed query-style prefix and suffix, and listener gets the adapter's
        // internal error.
        AdMobVersionLogger.appendVersionAndReport(StringBuilder("ssp=s3&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, error.stackTraceToString())
        listener.onAdFailedToLoad(adapter.internalError())
    }
}

/**
 * Native success path: logs the response info when present, caches the adapter-wrapped ad with the
 * bid price, wires revenue reporting, then notifies listener unless another path has already won.
 */
private fun onNativeAdLoaded(
    price: Double,
    context: Context,
    adapter: GoogleAdManagerSsp,
    ttl: Int,
    placement: String,
    loaded: AtomicBoolean,
    listener: CrackleAdListener,
    onPaid: (Double) -> Unit,
    nativeAd: NativeAd,
) {
    nativeAd.responseInfo?.let {
        ResponseInfoLogger.logResponse(it, "toString(...)", AdController, context)
    }
    val loadedAd = CrackleAd(price, 0, 0)

    // The adapter wraps the native ad before caching. A non-positive ttl falls back to 55 here,
    // not 230.
    AdController.cacheAd(
        context.applicationContext,
        adapter.name,
        AdFormat2.R,
        adapter.buildNativeAd(nativeAd, context),
        ttl.takeIf { it > 0 } ?: 55,
        placement,
        loadedAd,
        ""
    )
    // Revenue arrives in micros and is converted to currency units, so 2_500_000 micros becomes
    // 2.5.
    nativeAd.setOnPaidEventListener { adValue ->
        onPaid(adValue.valueMicros / 1_000_000.0)
    }
    // compareAndSet lets only the first successful path report. This path does not decrement
    // remaining.
    if (loaded.compareAndSet(false, true)) {
        listener.onAdLoaded(price)
    }
}
