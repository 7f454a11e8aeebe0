/*
 * Receives the outcome of an app-open ad load and routes it into the SDK's cache and to the
 * publisher listener. On success, the response info text goes to AdController first. The ad is
 * then cached under the adapter's name, paid events are wired to onRevenuePaid, and the listener
 * hears the cpm last. On failure, any response info is passed the same way before the error code
 * and message are reported.
 */
package tech.jalvalor.init

import tech.jalvalor.s3.GoogleAdManagerSsp
import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal class AppOpenLoadCallback(
    private val context: Context,
    private val cpm: Double,
    private val adapter: GoogleAdManagerSsp,
    private val ttl: Int,
    private val placementId: String,
    private val publisherListener: CrackleAdListener,
    private val onRevenuePaid: (Double) -> Unit
) : AppOpenAd.AppOpenAdLoadCallback() {

    override fun onAdLoaded(appOpenAd: AppOpenAd) {

        AdController.initFromConfig(context, appOpenAd.responseInfo.toString())

        val format = AdFormat2.AO
        val myAd = CrackleAd(cpm, 0, 0)
        // A ttl of zero or less falls back to 230, while a ttl of 30 is kept as 30.
        AdController.cacheAd(
            context.applicationContext, adapter.name,
            format, appOpenAd, if (ttl > 0) ttl else 230,
            placementId, myAd, ""
        )
        appOpenAd.setOnPaidEventListener { adValue ->
            val valueMicros = adValue.valueMicros / 1_000_000.0
            onRevenuePaid.invoke(valueMicros)
        }
        publisherListener.onAdLoaded(cpm)
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {

        adError.responseInfo?.let { responseInfo ->
            AdController.initFromConfig(context, responseInfo.toString())
        }
        publisherListener.onAdFailedToLoad(AdsError(adError.code, adError.message))
    }
}
