/*
 * Loads an app open ad with a request built from price and extras. Both outcomes first pass the
 * response info string to SdkCore.initFromConfig. On success the ad is cached under format AO and
 * paid events are forwarded in currency units before the listener hears of the load.
 */
package tech.jalvalor.s14

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal fun GoogleMobileAdsSsp.loadAppOpenAd(
    context: Context,
    adUnitId: String,
    price: Double,
    extras: Bundle,
    ttl: Int,
    appOpenName: String,
    adListener: CrackleAdListener,
    paidEventListenerCallback: (Double) -> Unit,
) {
    runCatching {
        AppOpenAd.load(
            context,
            adUnitId,
            buildAdRequest(price, extras),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    SdkCore.initFromConfig(context, adError.responseInfo.toString())
                    adListener.onAdFailedToLoad(AdsError(adError.code, adError.message))
                }

                override fun onAdLoaded(ad: AppOpenAd) {
                    SdkCore.initFromConfig(context, ad.responseInfo.toString())
                    // Records the price, with width and height left at 0.
                    val adAddress = CrackleAd(price, 0, 0)
                    // A ttl of 0 or less falls back to 230, so ttl -5 caches with 230.
                    SdkCore.cacheAd(
                        context.applicationContext,
                        name,
                        AdFormat2.AO,
                        ad,
                        (if (ttl > 0) ttl else 230),
                        appOpenName,
                        adAddress,
                        "",
                    )
                    ad.setOnPaidEventListener {
                        // valueMicros counts millionths, so 2500000 becomes 2.5.
                        paidEventListenerCallback.invoke(it.valueMicros.toDouble() / 1000000)
                    }
                    adListener.onAdLoaded(price)
                }
            },
        )
    }.onFailure {
        // Only exceptions thrown while starting the load land here, and the listener is not
        // notified.
        AdMobVersionLogger.appendVersionAndReport(StringBuilder("ssp=s14&core=1.1.6&sv="), "&av=1.1.6.0", SdkCore, it.stackTraceToString())
    }
}
