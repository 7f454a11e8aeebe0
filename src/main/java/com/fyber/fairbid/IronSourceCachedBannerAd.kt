/*
 * Wraps an ironSource demand-only banner for a single instance id. The banner layout is built
 * lazily from the foreground activity, with its size chosen by device type. Availability depends
 * only on whether that layout has a bannerView. Show pushes a BannerShowEvent with the layout and
 * instance onto the AdDisplay's event stream, then returns that same AdDisplay.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout

internal class IronSourceCachedBannerAd(
    private val instance: String,
    private val activityProvider: ActivityProvider,
    private val screenUtils: ScreenUtils,
    val adDisplay: AdDisplay
) : BaseCachedAd() {

    /**
     * The layout is created on first use (the adapter's load, isAvailable or show), using the
     * foreground activity at that moment. Later calls reuse it.
     */
    val bannerLayout =
        lazy { createBannerLayout(this) }

    override fun isAvailable(): Boolean {
        // Reading bannerLayout.value creates the layout if needed, so this log line alone can
        // trigger banner creation.
        Logger.debug("IronSourceCachedBannerAd - isAvailable ${bannerLayout.value.bannerView != null}")

        return bannerLayout.value.bannerView != null
    }

    override fun show(): AdDisplay {
        Logger.debug("IronSourceCachedBannerAd - show() called")

        // Notify the event stream with an event carrying the banner layout.
        adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                BannerShowEvent(
                    bannerLayout.value, instance
                )
            )
        )

        return adDisplay
    }

    companion object {
        @JvmStatic
        fun createBannerLayout(instance: IronSourceCachedBannerAd): ISDemandOnlyBannerLayout {
            // The activity is taken when the layout is first created. Tablets get SMART and all
            // other devices get BANNER.
            return IronSource.createBannerForDemandOnly(
                instance.activityProvider.getForegroundActivity(),
                if (instance.screenUtils.isTablet()) {
                    ISBannerSize.SMART
                } else {
                    ISBannerSize.BANNER
                }
            )
        }
    }
}
