// Stand-in for the Liftoff/Vungle Ads SDK (com.vungle:vungle-ads), which no registry here serves:
// only the members the s11 adapter calls. No ad is fetched: a load completes with an empty
// placeholder ad once VungleAds is initialized, and play() runs the display callbacks.
package com.vungle.ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.vungle.ads.internal.ui.view.MediaView

class NativeAd(context: Context, placementId: String) : BaseAd(context, placementId, AdConfig()) {
    // A placeholder ad carries no creative: every asset is empty.
    val adTitle: String = ""
    val adBodyText: String = ""
    val adCallToActionText: String = ""
    val adSponsoredText: String = ""
    val adStarRating: Double? = null
    val appIcon: String = ""
    private var registered: Collection<View>? = null

    fun registerViewForInteraction(
        rootView: FrameLayout,
        mediaView: MediaView,
        adIconView: ImageView?,
        clickableViews: Collection<View>?
    ) {
        registered = clickableViews
        clickableViews?.forEach { view -> view.setOnClickListener { adListener?.onAdClicked(this) } }
        adListener?.onAdImpression(this)
    }

    fun unregisterView() {
        registered?.forEach { it.setOnClickListener(null) }
        registered = null
    }
}
