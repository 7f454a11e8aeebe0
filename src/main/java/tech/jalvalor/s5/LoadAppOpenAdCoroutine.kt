/*
 * Loads one Mintegral app-open (splash) ad for a unit id written as two parts joined by "~". On
 * success it caches the handler with AdController and notifies both the listener and loadCallback.
 * Load outcomes arrive later through the splash listener, and the coroutine itself only starts
 * preLoad, waits 50 ms, calls applyAppKey and returns. A malformed id or any thrown error falls
 * through to the failure tail, which clears the ready flag and reports an internal error.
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

internal suspend fun loadAppOpenAdCoroutine(
    adUnitIdAppOpen: String,
    context: Context,
    chainId: Any?,

    crackleAdListener: CrackleAdListener,

    adapter: MintegralSsp,
    bid: Double,
    cacheTTL: Int,
    tagName: String,
    loadCallback: (Double) -> Unit
) {
    try {
        // For example "a~b" gives two parts and proceeds, while "a" or "a~b~c" is reported and
        // falls through to the failure tail.
        val adUnitSplit = adUnitIdAppOpen.split("~")

        if (adUnitSplit.count() != 2) {
            AdController.reportSspException(
                "adUnitIdAppOpen=${adUnitIdAppOpen}&d=${chainId}",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val splashHandler = MBSplashHandler(
                adUnitSplit.elementAt(0),
                adUnitSplit.elementAt(1)
            )

            splashHandler.setSplashLoadListener(object : MBSplashLoadListener {
                // Success caches the handler itself for later showing, using cacheTTL when it is
                // positive and 230 otherwise, with an empty final key argument.
                override fun onLoadSuccessed(id: MBridgeIds?, type: Int) {
                    //region Core Fields
                    val crackleAd = CrackleAd(bid, 0, 0)

                    //endregion
                    //cache ad
                    AdController.cacheAd(
                        context.applicationContext,
                        adapter.name,
                        AdFormat2.AO,
                        splashHandler,
                        if (cacheTTL > 0) cacheTTL else 230,
                        tagName,
                        crackleAd,
                        ""
                    )
                    // loadCallback gets the bid divided by 1000, so 1500.0 becomes 1.5, while the
                    // listener gets the raw bid.
                    loadCallback(bid / 1e3)
                    crackleAdListener.onAdLoaded(bid)
                }

                override fun isSupportZoomOut(id: MBridgeIds?, isSupportZoomOut: Boolean) {
                }

                override fun onLoadFailed(id: MBridgeIds?, message: String?, code: Int) {
                    // A load failure clears the shared ready flag, the same as the failure tail
                    // below.
                    Constants.instance.ready.set(false)
                    crackleAdListener.onAdFailedToLoad(
                        AdsError(
                            code,
                            message.orEmpty()
                        )
                    )
                }
            })

            //start loading
            splashHandler.preLoad()
            delay(50)
            context.applyAppKey(Constants.instance.appId
            )
            // Returning here skips the failure tail, which is reached only on a malformed id or a
            // caught error.
            return

        }
    } catch (exception: Throwable) {
        AdController.reportSspException(
            exception.stackTraceToString(),
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }

    Constants.instance.ready.set(false)
    crackleAdListener.onAdFailedToLoad(
        adapter.createInternalError()
    )
    delay(50)
    context.applyAppKey(Constants.instance.appId
    )
}
