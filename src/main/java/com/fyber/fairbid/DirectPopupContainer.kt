package com.fyber.fairbid

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.internal.InsetCompat
import com.fyber.fairbid.internal.Logger
import java.lang.ref.WeakReference

/**
 * Banner container that adds the banner directly to the activity's content view.
 */
internal class DirectPopupContainer(private val bannerOptions: InternalBannerOptions): BannerLifecycleListener,
    View.OnLayoutChangeListener {

    private var internalBannerView: BannerView2? = null
    private var activityReference: WeakReference<Activity>? = null
    override fun onBannerShown(internalBannerView: BannerView2) {

    }

    /**
     * Attaches a banner to the activity's content view, centered horizontally.
     *
     * If the width of the window's layout changes, the banner view is removed and re-attached.
     */
    override fun attach(internalBannerView: BannerView2, activity: Activity) {
        this.internalBannerView = internalBannerView
        activityReference = WeakReference(activity)
        val bannerLayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).also {
            it.gravity = bannerOptions.position or Gravity.CENTER_HORIZONTAL
        }

        val useCutout = InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.window)
        activity.window.decorView.addOnLayoutChangeListener(this)

        // Adjust the top margin if flag is set and a banner would actually be displayed at the top
        if (useCutout && bannerOptions.position == Gravity.TOP) {
            val rootView = activity.window.decorView.rootView
            bannerLayoutParams.setMargins(0, InsetCompat.getTopInset(rootView), 0, 0)
        }

        activity.addContentView(internalBannerView, bannerLayoutParams)
    }

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        if (((oldRight - oldLeft) != (right - left)) && internalBannerView != null) {
            activityReference?.get()?.window?.decorView?.removeOnLayoutChangeListener(this)
            val parentView = internalBannerView!!.parent as ViewGroup
            parentView.removeView(internalBannerView)
            activityReference?.get()?.also { activity ->
                // Re-attach the banner so its layout is calculated again.
                attach(internalBannerView!!, activity)
            } ?: Logger.error("DirectPopupContainer - The activity reference is null, unable to update the banner")

        }
    }

    override fun detach(internalBannerView: BannerView2) {
        (internalBannerView.parent as ViewManager?)?.also { parent ->
            parent.removeView(internalBannerView)
            activityReference?.get()?.also {
                it.window?.decorView?.removeOnLayoutChangeListener(this)
            }
        }
    }
}
