/*
 * Bridges Mintegral banner callbacks to the core SDK's ad-view listener. On a successful load it
 * wraps the banner view in a centered frame sized by adapter.toPx, caches that frame and reports
 * the price; on failure it releases the view and reports an error. The shared Ref holds the cache
 * key, which gets a timestamp suffix at load and is reused to drop the cached ad when an
 * impression is logged.
 */
package tech.jalvalor.s5

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class BannerLoadListener(
    private val view: MBBannerView,
    private val listener: CrackleAdViewAdListener,
    private val ref: Ref.ObjectRef<String>,
    private val context: Context,
    private val price: Double,
    private val bannerSize: BannerSize,
    private val adapter: MintegralBidSsp,
    private val adType: AdFormat2,
    private val ttl: Int,
    private val placement: String,
    private val onPriceLoaded: (Double) -> Unit,
    private val onImpression: () -> Unit,
) : BannerAdListener {
    override fun closeFullScreen(ids: MBridgeIds?) {

    }

    override fun showFullScreen(ids: MBridgeIds?) {
    }

    override fun onCloseBanner(ids: MBridgeIds?) {

    }

    override fun onClick(ids: MBridgeIds?) {
        listener.onAdClicked()
    }

    override fun onLoadFailed(ids: MBridgeIds?, errorMsg: String?) {
        // The view is released before the failure is reported; a null message becomes an empty
        // string, with error code 0.
        view.release()
        listener.onAdFailedToLoad(AdsError(0, errorMsg ?: ""))
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        // Appended before caching, so cacheAd and the later removeCachedAd in onLogImpression use
        // the same key.
        ref.element += "_${System.currentTimeMillis()}"
        val frame = FrameLayout(context)
        // Frame and view both get the banner width and height converted by adapter.toPx for this
        // context.
        frame.layoutParams = FrameLayout.LayoutParams(
            adapter.toPx(context, bannerSize.width.toFloat()),
            adapter.toPx(context, bannerSize.height.toFloat()),
            Gravity.CENTER
        )
        frame.removeAllViews()
        view.layoutParams = ViewGroup.LayoutParams(
            adapter.toPx(context, bannerSize.width.toFloat()),
            adapter.toPx(context, bannerSize.height.toFloat())
        )
        frame.addView(view)
        val loadedAd = CrackleAd(
            price,
            bannerSize.width,
            bannerSize.height
        )
        // The frame, not the bare view, is cached; a ttl of zero or less falls back to 55, so ttl
        // 0 gives 55 while ttl 30 stays 30.
        SdkCore.cacheAd(
            context.applicationContext,
            adapter.name,
            adType,
            listOf(frame),
            ttl.takeIf { it > 0 } ?: 55,
            placement,
            loadedAd,
            ref.element
        )
        // The callback gets the price divided by 1000 (2500.0 becomes 2.5), but the listener below
        // gets the undivided price.
        onPriceLoaded(price / 1000.0)
        listener.onAdLoaded(price)
    }

    override fun onLogImpression(ids: MBridgeIds?) {
        // Uses the key as extended at load time, then runs the impression callback.
        SdkCore.removeCachedAd(ref.element)
        onImpression()
    }

    override fun onLeaveApp(ids: MBridgeIds?) {
    }
}
