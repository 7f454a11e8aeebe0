/*
 * Requests an interstitial ad and, when a native unit id is given, a native ad in parallel, then
 * reports one outcome to the listener. Both requests share isLoaded and attemptCount. The first
 * load to succeed fires onAdLoaded, and a failure is reported only when the last pending request
 * fails with nothing loaded. Every loaded ad is cached through AdController before the listener is
 * told, and its paid events are converted from micros before reaching paidEventHandler.
 */
package tech.jalvalor.s14

import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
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

fun loadInterstitialAd(
    adUnitId: String,
    price: Double,
    context: Context,
    adapter: GoogleMobileAdsSsp,
    listener: CrackleAdListener,
    expiry: Int,
    adUnitIdAfterLoad: String,
    extras: Bundle,
    nativeAdUnitId: String,
    onImpression: () -> Unit,
    paidEventHandler: (Double) -> Unit
) {
    runCatching {
        val isLoaded = AtomicBoolean(false)

        // One pending request per source; the failure is only reported once every request has failed
        val attemptCount = AtomicInteger(
            if (nativeAdUnitId.isNotEmpty()) {
                2
            } else {
                1
            }
        )

        // compareAndSet lets only the first caller through, so if both requests load, onAdLoaded
        // fires once even though both ads were already cached.
        fun reportSuccess(value: Double, loadedState: AtomicBoolean, loadListener: CrackleAdListener) {
            if (loadedState.compareAndSet(false, true)) {
                loadListener.onAdLoaded(value)
            }
        }

        // With two requests the counter goes from 2 to 1 on the first failure, which is ignored,
        // and from 1 to 0 on the second, so the error reported comes from whichever request failed
        // last. If either request loaded, nothing is reported.
        fun reportError(attemptNumber: AtomicInteger, error: LoadAdError, loadListener: CrackleAdListener, loadedState: AtomicBoolean) {
            if (attemptNumber.decrementAndGet() == 0 && !loadedState.get()) {
                loadListener.onAdFailedToLoad(AdsError(error.code, error.message))
            }
        }

        AdManagerInterstitialAd.load(
            context,
            adUnitId,
            adapter.buildAdRequest(price, extras),
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    AdController.initFromConfig(context, interstitialAd.responseInfo.toString())

                    val crackleAd = CrackleAd(price, 0, 0)

                    // An expiry of zero or below falls back to 230, so 0 caches with 230 while 60
                    // keeps 60.
                    AdController.cacheAd(
                        context.applicationContext,
                        adapter.name,
                        AdFormat2.I,
                        interstitialAd,
                        if (expiry <= 0) 230 else expiry,
                        adUnitIdAfterLoad,
                        crackleAd,
                        ""
                    )

                    // valueMicros counts millionths of the currency unit, so 1_500_000 reaches
                    // paidEventHandler as 1.5.
                    interstitialAd.onPaidEventListener = OnPaidEventListener { adValue ->
                        paidEventHandler(adValue.valueMicros.toDouble() / 1000000)
                    }

                    reportSuccess(price, isLoaded, listener)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    AdController.initFromConfig(context, error.responseInfo.toString())
                    reportError(attemptCount, error, listener, isLoaded)
                }
            }
        )

        // An empty id skips this request, which matches the starting count of 1, so the
        // interstitial's single failure is then enough to report.
        if (nativeAdUnitId.isNotEmpty()) {
            AdLoader.Builder(context, nativeAdUnitId)
                .forNativeAd(
                    object : NativeAd.OnNativeAdLoadedListener {
                        override fun onNativeAdLoaded(ad: NativeAd) {
                            ad.responseInfo?.let {
                                AdController.initFromConfig(context, it.toString())
                            }

                            val crackleAd = CrackleAd(price, 0, 0)

                            // The native ad is cached in wrapped form under AdFormat2.R, and here
                            // the fallback expiry is 55 when expiry is zero or below.
                            AdController.cacheAd(
                                context.applicationContext,
                                adapter.name,
                                AdFormat2.R,
                                adapter.wrapNativeAd(ad, context),
                                if (expiry > 0) expiry else 55,
                                adUnitIdAfterLoad,
                                crackleAd,
                                ""
                            )

                            ad.onPaidEventListener = OnPaidEventListener { adValue ->
                                paidEventHandler(adValue.valueMicros.toDouble() / 1000000)
                            }

                            reportSuccess(price, isLoaded, listener)
                        }
                    }
                )
                .withAdListener(
                    object : AdListener() {
                        override fun onAdClicked() {
                            listener.onAdClicked()
                        }

                        override fun onAdImpression() {
                            onImpression()
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            // responseInfo is null-checked here, so a missing value only skips the
                            // AdController call and the failure is still counted.
                            error.responseInfo?.let {
                                AdController.initFromConfig(context, it.toString())
                            }

                            reportError(attemptCount, error, listener, isLoaded)
                        }
                    }
                )
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
                .loadAd(adapter.buildAdRequest(price, extras))
        }

    }.getOrElse { throwable ->
        AdMobVersionLogger.appendVersionAndReport(
            StringBuilder("ssp=s14&core=1.1.6&sv="),
            "&av=1.1.6.0",
            AdController,
            throwable.stackTraceToString()
        )
        // Reached for exceptions thrown while building or starting the requests. It reports the
        // adapter's internal error directly, without going through the attempt counter.
        listener.onAdFailedToLoad(adapter.internalError())
    }
}
