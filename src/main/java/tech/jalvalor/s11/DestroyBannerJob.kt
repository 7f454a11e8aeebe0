/*
 * Tears down a Vungle banner passed as an untyped object by calling finishAd on it, and also on a
 * banner held as a container's first child. Errors, and any input that is not a ViewGroup, are
 * only reported to the core.
 */
package tech.jalvalor.s11

import android.view.ViewGroup
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import tech.jalvalor.core_sdk.core.AdController

internal class DestroyBannerJob(private val adView: Any?) {
    fun destroy() {
        try {
            // A null adView or any non-ViewGroup goes to the else branch and is reported with its
            // string form, for example anyDestroyBanner=null.
            when (adView) {
                is ViewGroup -> {
                    // The banner may sit inside a container or be the passed view itself
                    adView.getChildAt(0).let { v ->
                        if (v is VungleBannerView) v.finishAd()
                    }
                    // A VungleBannerView is itself a ViewGroup, so its first child is checked
                    // first and then finishAd runs on the view itself.
                    if (adView is VungleBannerView) {
                        adView.finishAd()
                    }
                }

                else -> AdController.reportSspException(
                    "anyDestroyBanner=$adView",
                    "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
                )
            }
        } catch (t: Throwable) {
            AdController.reportSspException(
                t.stackTraceToString(),
                "ssp=s11&core=1.1.6&sv=${VungleAds.getSdkVersion()}&av=1.1.6.0"
            )
        }
    }
}
