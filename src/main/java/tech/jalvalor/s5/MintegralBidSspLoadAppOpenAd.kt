/*
 * Loads a Mintegral splash ad from a bid token. On success it caches the ad with the controller
 * and notifies the listener. The ad unit must split on "~" into two parts and the token must be a
 * String. Otherwise, or if anything throws, the shared tail clears the ready flag and reports an
 * internal error. The load outcome arrives later through the splash listener.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBridgeIds
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdListener

internal suspend fun loadAppOpenAd(
    adUnit: String,
    bidToken: Any?,
    context: Context,
    listener: CrackleAdListener,
    adapter: MintegralBidSsp,
    threshold: Double,
    cacheTime: Int,
    uuid: String,
    setMax: (Double) -> Unit,
) {
    runCatching {
        val split = adUnit.split("~")
        if (split.size == 2 && bidToken is String) {
            val ads = MBSplashHandler(split[0], split[1])
            ads.setSplashLoadListener(
                object : MBSplashLoadListener {
                    override fun onLoadFailed(ids: MBridgeIds?, message: String?, code: Int) {
                        // Any load failure clears the shared ready flag before the listener is
                        // notified.
                        Constants.ready.set(false)
                        listener.onAdFailedToLoad(AdsError(code, message.orEmpty()))
                    }

                    override fun onLoadSuccessed(ids: MBridgeIds?, code: Int) {
                        // The cached ad carries the threshold as its value.
                        val ad = CrackleAd(threshold, 0, 0)
                        // The handler and token are cached together. A positive cacheTime is used
                        // as given, while zero or a negative value falls back to 230.
                        AdController.cacheAd(
                            context.applicationContext,
                            adapter.name,
                            AdFormat2.AO,
                            listOf(ads, bidToken),
                            if (cacheTime > 0) cacheTime else 230,
                            uuid,
                            ad,
                            "",
                        )

                        // The reported maximum is the threshold divided by 1000, so 2500 becomes
                        // 2.5.
                        setMax(threshold / 1000)

                        listener.onAdLoaded(threshold)
                    }

                    override fun isSupportZoomOut(
                        ids: MBridgeIds?,
                        supportZoomOut: Boolean,
                    ) = Unit
                },
            )
            ads.preLoadByToken(bidToken)
            delay(50)
            context.applyAppKey(Constants.appId)
            // Returning here keeps a started preload from also reaching the failure tail.
            return
        } else {
            AdController.reportSspException(
                "adUnitAppOpen=$adUnit&d=$bidToken",
                "ssp=s5&core=1.1.6&av=1.1.6.0",
            )
        }
    }.onFailure {
        AdController.reportSspException(
            it.stackTraceToString(),
            "ssp=s5&core=1.1.6&av=1.1.6.0",
        )
    }

    // This is reached for a malformed ad unit, a token that is not a String, or a thrown error.
    Constants.ready.set(false)
    listener.onAdFailedToLoad(adapter.internalError())
    delay(50)
    context.applyAppKey(Constants.appId)
}
