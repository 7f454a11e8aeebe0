/*
 * Destroys the ad object if it is an InneractiveAdSpot; any other value is reported through
 * SdkCore.reportSspException using its string form.
 */
package tech.jalvalor.fyber

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import tech.jalvalor.core_sdk.core.SdkCore

/**
 * Gets triggered when destroy method is called
 */
@Suppress("TooGenericExceptionCaught")
internal fun destroyBannerAd(ad: Any?) {
    try {
        if (ad is InneractiveAdSpot) {
            ad.destroy()
        } else {
            SdkCore.reportSspException(
                "anyDestroyBanner=$ad",
                "ssp=s6&core=1.1.6&sv=" +
                    "${InneractiveAdManager.getVersion()}&av=1.1.6.0"
            )
        }
    } catch (throwable: Throwable) {
        // Any throwable is reported with its stack trace and is not rethrown.
        SdkCore.reportSspException(throwable.stackTraceToString(), "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0")
    }
}
