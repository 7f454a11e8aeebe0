/*
 * Supplies the advertising ID to the offer wall through IdUtils, unless the offer wall start
 * options disable it, in which case null is returned without waiting.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.OfferWallStartOptions
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import java.util.concurrent.TimeUnit

class OfferWallFetchTask(
    contextReference: ContextReference,
    activityProvider: ContextReference,
    private val offerWallStartOptions: OfferWallStartOptions,
    fairBidStartOptions: PrivacyConfig,
) : IdUtils(
    contextReference,
    activityProvider,
    fairBidStartOptions,
    ApplicationContextProvider(contextReference.applicationContext),
) {

    override fun awaitFetchResult(fetchTimeout: Long): AdvertisingIdInfo? =
        if (offerWallStartOptions.isAdvertisingIdDisabled) {
            null
        } else {
            // Waits at most fetchTimeout ms. A success overwrites advertisingIdInfo, including a
            // null result when there is no future. A failure such as a timeout is only logged and
            // leaves the previous value to be returned.
            runCatching { advertisingIdFuture?.get(fetchTimeout, TimeUnit.MILLISECONDS) }.run {
                onSuccess { advertisingIdInfo = it }
                onFailure { Logger.trace(it) }
            }
            advertisingIdInfo
        }

}
