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

internal suspend fun loadAppOpenAdCoroutine(
    coroutineAdUnitIdAppOpen: String,
    coroutineContext: Context,
    coroutineChainId: Any?,

    coroutineCrackleAdListener: CrackleAdListener,

    coroutineAdapter: MintegralSsp,
    coroutineBid: Double,
    coroutineCacheTTL: Int,
    coroutineTagName: String,
    coroutineLoadCallback: (Double) -> Unit
) {
    try {
        // The unit id must be exactly two parts joined by "~", e.g. "a~b" gives the two handler
        // arguments. Any other count is reported and falls through to the failure path below.
        val adUnitSplit = coroutineAdUnitIdAppOpen.split("~")

        if (adUnitSplit.count() != 2) {
            AdController.reportSspException(
                "adUnitIdAppOpen=${coroutineAdUnitIdAppOpen}&d=${coroutineChainId}",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val anyAppOpen = MBSplashHandler(
                adUnitSplit.elementAt(0),
                adUnitSplit.elementAt(1)
            )

            anyAppOpen.setSplashLoadListener(object : MBSplashLoadListener {
                // A non-positive TTL falls back to 230 for the cache entry.
                override fun onLoadSuccessed(id: MBridgeIds?, type: Int) {
                    //region Core Fields
                    val crackleBanner = CrackleAd(coroutineBid, 0, 0)

                    //endregion
                    //cache ad
                    AdController.cacheAd(
                        coroutineContext.applicationContext,
                        coroutineAdapter.name,
                        AdFormat2.AO,
                        anyAppOpen,
                        if (coroutineCacheTTL > 0) coroutineCacheTTL else 230,
                        coroutineTagName,
                        crackleBanner,
                        ""
                    )
                    // The callback receives the bid divided by 1000, e.g. 2500.0 becomes 2.5,
                    // while the listener gets the raw bid.
                    coroutineLoadCallback(coroutineBid / 1e3)
                    coroutineCrackleAdListener.onAdLoaded(coroutineBid)
                }

                override fun isSupportZoomOut(id: MBridgeIds?, isSupportZoomOut: Boolean) {
                }

                override fun onLoadFailed(id: MBridgeIds?, message: String?, code: Int) {
                    Constants.instance.ready.set(false)
                    coroutineCrackleAdListener.onAdFailedToLoad(
                        AdsError(
                            code,
                            message.orEmpty()
                        )
                    )
                }
            })

            //start loading
            anyAppOpen.preLoad()
            // Short pause after starting the load, then applyAppKey. Returning here keeps the
            // success path out of the internal-error report below.
            delay(50)
            coroutineContext.applyAppKey(Constants.instance.appId
            )
            return

        }
    } catch (exception: Throwable) {
        AdController.reportSspException(
            exception.stackTraceToString(),
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }

    // Reached only for a malformed id or a thrown exception.
    Constants.instance.ready.set(false)
    coroutineCrackleAdListener.onAdFailedToLoad(
        coroutineAdapter.createInternalError()
    )
    delay(50)
    coroutineContext.applyAppKey(Constants.instance.appId
    )
}
