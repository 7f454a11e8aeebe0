/*
 * Fetches a single InMobi banner and hands it to the mediation layer for display. load() builds a
 * FrameLayout holding a new InMobiBanner, sizes it, attaches the listener and starts either a
 * markup-based load (PMN path) or a regular load, then returns fetchFuture, which it shares with
 * that listener. show() wraps the stored banner and its frame into a displayable and pushes it
 * onto adDisplay's event stream, or pushes a NOT_READY error when no banner exists. onFetchError()
 * tears the banner down and empties the frame. load() must run before show() for a banner to
 * exist.
 */
package com.fyber.fairbid

import android.content.Context
import android.widget.FrameLayout
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner

/**
 * placementId is passed to every InMobiBanner created here; screenUtils decides tablet or phone
 * sizing and converts dp to pixels.
 */
internal class InMobiCachedBannerAd(
    private val placementId: Long,
    private val context: Context,
    private val screenUtils: ScreenUtils
) : FetchableAd, CachedAd {

    /**
     * Built with billable-impression callback support enabled; show() sends each display result
     * through its displayEventStream and returns this same instance.
     */
    val adDisplay: AdDisplay =
        AdDisplay.newBuilder().supportsBillableImpressionCallback(true).build()

    /**
     * Created once per instance and returned by load(); it is completed here only when PMN markup
     * is missing, otherwise it is handed to the listener.
     */
    private val fetchFuture: SettableFuture<DisplayableFetchResult> = SettableFuture.create()

    /**
     * Stays null until load() creates a banner, so show() reports NOT_READY if load() was never
     * called or the PMN markup was missing.
     */
    private var banner: InMobiBanner? = null
    /**
     * Assigned in load() before banner in both branches, so the banner-guarded reads in show() and
     * onFetchError() never see it uninitialized.
     */
    private lateinit var bannerFrame: FrameLayout
    private lateinit var adListener: InMobiBannerListener

    override fun isAvailable(): Boolean = true

    override fun load(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        Logger.debug("InMobiCachedBannerAd - load() called")
        adListener = InMobiBannerListener(this, fetchFuture)

        // PMN loads render the supplied markup bytes and use only the tablet or phone sizes, never
        // MREC.
        if (fetchOptions.isPmnLoad) {
            var pmnMarkup: String? = fetchOptions.pmnAd?.markup

            // Empty markup is handled the same way as missing markup
            pmnMarkup = if (pmnMarkup != null && pmnMarkup.isNotEmpty()) pmnMarkup else null

            // Example: empty markup was turned into null above, so the fetch fails immediately
            // with RequestFailure.INTERNAL and no banner or frame is created.
            if (pmnMarkup != null) {
                bannerFrame = FrameLayout(context)
                // Tablets get 728x90 dp, other devices 320x50 dp.
                val layoutParams = if (screenUtils.isTablet()) {
                    FrameLayout.LayoutParams(
                        screenUtils.dpToPx(728), screenUtils.dpToPx(90)
                    )
                } else {
                    FrameLayout.LayoutParams(
                        screenUtils.dpToPx(320), screenUtils.dpToPx(50)
                    )
                }
                // Auto-refresh is turned off so the banner does not reload by itself after this
                // fetch; banner is assigned before loading starts.
                InMobiBanner(context, placementId).apply {
                    bannerFrame.addView(this, layoutParams)
                    setExtras(InMobiExtras.extras)
                    setEnableAutoRefresh(false)
                    setListener(adListener)
                    banner = this
                    // toByteArray() with no argument encodes the markup as UTF-8.
                    load(pmnMarkup.toByteArray())
                }
            } else {
                Logger.debug("InMobiCachedBannerAd - PMN markup is null or empty")
                fetchFuture.set(
                    DisplayableFetchResult(
                        FetchFailure(RequestFailure.INTERNAL, "PMN markup is null or empty")
                    )
                )
            }
        } else {
            bannerFrame = FrameLayout(context)
            val internalBannerOptions = fetchOptions.internalBannerOptions
            // MREC is checked first, so an MREC request on a tablet yields 300x250 dp rather than
            // 728x90; a null internalBannerOptions falls through to the tablet or phone sizes.
            val layoutParams = if (internalBannerOptions?.bannerSize == BannerSize.MREC) {
                FrameLayout.LayoutParams(
                    screenUtils.dpToPx(300), screenUtils.dpToPx(250)
                )
            } else {
                if (screenUtils.isTablet()) {
                    FrameLayout.LayoutParams(
                        screenUtils.dpToPx(728), screenUtils.dpToPx(90)
                    )
                } else {
                    FrameLayout.LayoutParams(
                        screenUtils.dpToPx(320), screenUtils.dpToPx(50)
                    )
                }
            }
            InMobiBanner(context, placementId).apply {
                bannerFrame.addView(this, layoutParams)
                setExtras(InMobiExtras.extras)
                setEnableAutoRefresh(false)
                setListener(adListener)
                banner = this
                load(context)
            }
        }
        // Returned at once; the caller learns the fetch outcome by waiting on the future.
        return fetchFuture
    }

    override fun show(): AdDisplay {
        Logger.debug("InMobiCachedBannerAd - onShow() called")

        // Each call sends a new event and returns the same adDisplay; the displayable pairs the
        // banner with the frame that contains it.
        banner?.let {
            val displayable = InMobiBannerDisplayable(it, bannerFrame)
            adDisplay.displayEventStream.sendEvent(DisplayResult(displayable))
        } ?: adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.NOT_READY,
                    "Error when showing",
                    RequestFailure.INTERNAL
                )
            )
        )
        return adDisplay
    }

    /**
     * Only cleanup happens here: the banner is destroyed and removed from its frame, and nothing
     * happens when no banner was created.
     */
    fun onFetchError(loadError: InMobiAdRequestStatus) {
        Logger.debug("InMobiCachedBannerAd - onFetchError() triggered - ${loadError.statusCode} - ${loadError.message}.")
        banner?.let {
            it.destroy()
            bannerFrame.removeAllViews()
        }
    }

}
