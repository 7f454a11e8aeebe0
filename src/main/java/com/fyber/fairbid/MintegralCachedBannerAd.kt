/*
 * Holds a Mintegral banner for one unit id and turns it into a display result. createBannerView
 * builds an MBBannerView inside bannerFrame, and displayOn wraps whatever bannerView holds in a
 * MintegralBannerDisplay for the given activity. bannerFrame must be assigned before
 * createBannerView runs, and bannerView must be set for a display to succeed.
 */
package com.fyber.fairbid

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import java.util.concurrent.ScheduledExecutorService

/**
 * This is the CachedAd class for Mintegral Banner.
 */
class MintegralCachedBannerAd(
    private val unitId: String,
    private val context: Context,
    activityProvider: ActivityProvider,
    private val screenUtils: ScreenUtils,
    executorService: ScheduledExecutorService,
) : BaseCachedAd(AdDisplay.newBuilder().build(), activityProvider, executorService) {

    /**
     * Always true, even before any banner view exists; readiness is checked in displayOn instead.
     */
    override fun isAvailable(): Boolean {
        return true
    }

    override fun displayOn(activity: Activity) {
        Logger.debug("MintegralCachedBannerAd - show() called")

        bannerView?.let {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    MintegralBannerDisplay(
                        bannerView = it,
                        activityProvider = activityProvider,
                        currentActivity = activity
                    )
                )
            )
        } ?: run {
            // With no bannerView, display fails with NOT_READY and an INTERNAL request failure
            // rather than throwing.
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.NOT_READY,
                        "Error when showing",
                        RequestFailure.INTERNAL
                    )
                )
            )
        }
    }

    var bannerView: MBBannerView? = null

    lateinit var bannerFrame: FrameLayout

    /**
     * Chosen once at construction from screenUtils.isTablet; the tablet case passes 3 as the first
     * argument, otherwise 4.
     */
    private val bannerSize: BannerSize =
        BannerSize(if (screenUtils.isTablet) 3 else 4, 0, 0)

    /**
     * The context parameter, not the class field, builds the view. Reading the lateinit
     * bannerFrame before it is set throws UninitializedPropertyAccessException.
     */
    internal fun createBannerView(context: Context, listener: MintegralBannerAdListener): MBBannerView {
        val bannerView = MBBannerView(context)
        // Width and height are taken from bannerSize in dp and converted to pixels for the frame
        // layout.
        val bannerParams = FrameLayout.LayoutParams(
            screenUtils.dpToPx(bannerSize.width),
            screenUtils.dpToPx(bannerSize.height)
        )
        bannerFrame.addView(bannerView, bannerParams)

        bannerView.init(bannerSize, null, unitId)
        bannerView.setBannerAdListener(listener)
        // Disable auto-refresh
        bannerView.setRefreshTime(0)
        return bannerView
    }
}
