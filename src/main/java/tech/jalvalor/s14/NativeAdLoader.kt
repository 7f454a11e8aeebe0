/*
 * Loads one native ad, caches it through AdController under a key made unique for this load, and
 * reports the result to a view-ad listener. The loaded callback rewrites the shared key before
 * caching, and the impression callback later removes the cached entry by that same key, so the
 * removal relies on the load having run first. Paid events are converted from micros, and
 * exceptions thrown while starting the request are logged and reported as the adapter's internal
 * error.
 */
package tech.jalvalor.s14

import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

fun loadNativeAd(
    adKey: String,
    price: Double,
    context: Context,
    adUnitId: String,
    adapter: GoogleMobileAdsSsp,
    listener: CrackleAdViewAdListener,
    expiry: Int,
    adUnitIdAfterLoad: String,
    extras: Bundle,
    onImpression: () -> Unit,
    paidEventHandler: (Double) -> Unit
) {
    runCatching {
        // Made unique per loaded ad; the same key removes the cached entry on impression
        var mutableAdKey = adKey

        // Divides by one million, so 250_000 micros reaches the handler as 0.25.
        fun reportPaidEvent(adValue: AdValue, paidEventHandler: (Double) -> Unit) {
            paidEventHandler(adValue.valueMicros.toDouble() / 1000000)
        }

        // Calls onAdLoaded on every invocation, with no once-only guard, because only one request
        // is made.
        fun handleNativeAdLoaded(
            ad: NativeAd,
            context: Context,
            expiry: Int,
            adUnitIdAfterLoad: String,
            price: Double,
            paidEventHandler: (Double) -> Unit,
            listener: CrackleAdViewAdListener
        ) {
            // Appends the current time in milliseconds, so "home" becomes something like
            // "home_12345".
            mutableAdKey = "${mutableAdKey}_${System.currentTimeMillis()}"
            AdController.initFromConfig(context, ad.responseInfo.toString())

            val crackleAd = CrackleAd(price, 0, 0)

            // The suffixed key is passed last, and it is the same key the impression handler later
            // removes. The expiry falls back to 55 when zero or below.
            AdController.cacheAd(
                context.applicationContext,
                adapter.name,
                AdFormat2.N,
                adapter.wrapNativeAd(ad, context),
                if (expiry > 0) expiry else 55,
                adUnitIdAfterLoad,
                crackleAd,
                mutableAdKey
            )

            ad.onPaidEventListener = OnPaidEventListener { reportPaidEvent(it, paidEventHandler) }

            listener.onAdLoaded(price)
        }

        AdLoader.Builder(context, adUnitId)
            .forNativeAd(
                object : NativeAd.OnNativeAdLoadedListener {
                    override fun onNativeAdLoaded(ad: NativeAd) {
                        handleNativeAdLoaded(ad, context, expiry, adUnitIdAfterLoad, price, paidEventHandler, listener)
                    }
                }
            )
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    listener.onAdClicked()
                }

                override fun onAdImpression() {
                    // Reads mutableAdKey at impression time, so it removes the entry cached under
                    // the suffixed key, not the original adKey.
                    AdController.removeCachedAd(mutableAdKey)
                    onImpression()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    AdController.initFromConfig(context, error.responseInfo.toString())
                    listener.onAdFailedToLoad(AdsError(error.code, error.message))
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
            .loadAd(adapter.buildAdRequest(price, extras))
    }.onFailure { throwable ->
        AdMobVersionLogger.appendVersionAndReport(
            StringBuilder("ssp=s14&core=1.1.6&sv="),
            "&av=1.1.6.0",
            AdController,
            throwable.stackTraceToString()
        )
        listener.onAdFailedToLoad(adapter.internalError())
    }
}
