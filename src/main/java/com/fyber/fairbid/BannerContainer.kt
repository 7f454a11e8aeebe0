/*
 * Places the SDK's banner view inside a caller-supplied ViewGroup and detaches it again, acting as
 * the banner lifecycle listener.
 */
package com.fyber.fairbid

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout

class BannerContainer(
    private val userView: ViewGroup,
) : BannerLifecycleListener {
    override fun addBannerView(internalBannerView: BannerView2, activity: Activity) {
        // The banner fills the container in both directions, with horizontal-centre gravity.
        userView.addView(internalBannerView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        })
    }

    /**
     * Removes the view from whatever parent it has; nothing happens if it has none or the parent
     * is not a ViewManager.
     */
    override fun removeBannerView(internalBannerView: BannerView2) {
        (internalBannerView.parent as? ViewManager)?.removeView(internalBannerView)
    }

    override fun onBannerViewReady(internalBannerView: BannerView2) {

    }
}
