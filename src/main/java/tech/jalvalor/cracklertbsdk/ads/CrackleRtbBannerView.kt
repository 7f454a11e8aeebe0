/*
 * Requests a banner bid and displays the winning markup, either as a web-view creative or as a
 * VAST video. loadAndShowAd passes through loadAdAsync, which checks SDK initialisation, the ad
 * unit and the sizes, then fetches bids on an IO coroutine in the process lifecycle scope. Each
 * result is stored in response and then handed to showAd, which parses the JSON, records the
 * markup, impression URL and partner, and picks a render path. Rendering is posted to the main
 * looper, where the companion helpers release the old child, attach the new one and notify the
 * listener; destroy tears down whichever kind isWebViewAd records.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.AdSize
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.domain.banner.webview.BannerWebView
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponseSerializer
import tech.jalvalor.cracklertbsdk.core.data.network.service.RtbApiService
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdCounters
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdErrors
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener
import tech.jalvalor.cracklertbsdk.network.DataState

class CrackleRtbBannerView : FrameLayout {
    private val adSizes = ArrayList<AdSize>()
    private var adMarkup: String = ""
    private var adUnitId: String = ""
    private var bannerWebView: BannerWebView? = null
    private var demandPartner: String = ""
    private var impressionUrl: String = ""
    private var floorPrice: Double = 0.0
    internal var listener: CrackleRtbBannerViewListener? = null
    private var mrecVideo: CrackleRtbMrecVideo? = null
    /**
     * Chooses which child destroy cleans up; it is set in showAd before rendering is posted.
     */
    private val isWebViewAd = AtomicBoolean(false)
    private val loadingStarted = AtomicBoolean(false)
    private val renderStarted = AtomicBoolean(false)

    /**
     * Assigned on every bid result before showBlock runs; renderBannerAd reads response.data for
     * the success callback, so it must be set by the time a banner is rendered.
     */
    internal lateinit var response: DataState<String>

    @Keep
    constructor(context: Context) : super(context)

    @Keep
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    @Keep
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @Keep
    fun setAdUnit(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    @Keep
    fun setAdSizes(sizes: List<AdSize>) {
        // Appends rather than replaces, so sizes from repeated calls accumulate and are all sent
        // in the next request.
        adSizes.addAll(sizes)
    }

    @Keep
    fun setListener(crackleRtbBannerViewListener: CrackleRtbBannerViewListener) {
        listener = crackleRtbBannerViewListener
    }

    @Keep
    fun setFloorPrice(price: Double) {
        floorPrice = price
    }

    @Keep
    fun loadAd() {
        // The banner is shown as it loads: its load succeeds once its markup is rendered.
        loadAndShowAd()
    }

    @Keep
    fun loadAndShowAd() {
        // A response with null data becomes an empty string, which showAd reports as no fill.
        loadAdAsync { showAd(response.data ?: "") }
    }

    /** Asks the RTB server for a banner bid of this view's unit, floor and sizes. */
    private suspend fun BidManager.tryGetHeaderBids(block: (DataState<String>) -> Unit) {
        block(generateBidRequest(context, adUnitId, floorPrice, 1, adSizes))
    }

    /**
     * The checks run in order, so an uninitialised SDK is reported before a blank ad unit, and a
     * blank ad unit before an empty size list. showBlock is called on the IO dispatcher, not the
     * main thread.
     */
    fun loadAdAsync(showBlock: (Any?) -> Unit) {
        if (!CrackleRtbSdk.initialized.get()) {
            listener?.onAdLoadFailed(AdErrors.notInitializedError)
        } else if (adUnitId.isEmpty()) {
            listener?.onAdLoadFailed(AdErrors.invalidRequestError)
        } else if (adSizes.isNotEmpty()) {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                BidManager.tryGetHeaderBids {
                    response = it
                    showBlock(it)
                }
            }
        } else {
            listener?.onAdLoadFailed(AdErrors.adSizeError)
        }
    }

    /** Shows the bid response data the server answered: VAST markup as a video, other markup in a web view. */
    @Keep
    fun showAd(data: String) {
        // Empty data means the server returned no bid.
        if (data.isEmpty()) {
            listener?.onAdLoadFailed(AdErrors.noFillError)
            return
        }
        // Any parse failure, including malformed JSON, ends the load with internalError and leaves
        // earlier fields unchanged.
        val bidResponse = try {
            RtbApiService.lenientJson.decodeFromString(BidResponseSerializer, data)
        } catch (e: Throwable) {
            listener?.onAdLoadFailed(AdErrors.internalError)
            return
        }
        // The bid response decides whether BidManager logging is on, and only the value 1 enables
        // it.
        BidManager.enabled.set(bidResponse.logEnabled == 1)
        adMarkup = bidResponse.adm
        impressionUrl = AdCounters.buildImpressionUrl(bidResponse.impressionTracker)
        demandPartner = bidResponse.demandPartner
        // Matches markup whose root is a VAST element, optionally preceded by an XML declaration
        // and whitespace. For example, "<?xml version=\"1.0\"?><VAST version=\"3.0\">" takes the
        // video path, while "<div>" takes the web-view path.
        if (Regex("^\\s*(<\\?xml[^>]*\\?>\\s*)?<VAST[\\s>]").containsMatchIn(adMarkup)) {
            isWebViewAd.set(false)
            postMrecAd(bidResponse)
        } else {
            isWebViewAd.set(true)
            postBannerAd(bidResponse)
        }
    }

    private fun postBannerAd(response: BidResponse) {
        // View work must happen on the main thread, and showAd may be running on the IO
        // dispatcher.
        Handler(Looper.getMainLooper()).post { renderBannerAd(this, response) }
    }

    private fun postMrecAd(response: BidResponse) {
        Handler(Looper.getMainLooper()).post { renderMrecAd(this, response) }
    }

    @Keep
    fun destroy() {
        // Only the kind of child chosen by the last showAd is cleaned up here.
        if (isWebViewAd.get()) {
            bannerWebView?.cleanUpSession()
        } else {
            mrecVideo?.destroy()
        }
        removeAllViews()
    }

    companion object {
        /**
         * Called before each render so that a reload never stacks a second creative or leaks the
         * previous web view or video.
         */
        private fun releasePrevious(view: CrackleRtbBannerView) {
            view.bannerWebView?.cleanUpSession()
            view.bannerWebView = null
            view.mrecVideo?.destroy()
            view.mrecVideo = null
            view.removeAllViews()
        }

        private fun renderBannerAd(view: CrackleRtbBannerView, bidResponse: BidResponse) {
            try {
                releasePrevious(view)
                val webView = BannerWebView(view.context)
                view.bannerWebView = webView

                // Success is reported once the web view exists, before its markup is assigned or
                // it is attached.
                view.listener?.onAdLoadSucceeded(
                    AdData(
                        bidResponse.price,
                        bidResponse.creativeWidth,
                        bidResponse.creativeHeight,
                        bidResponse.expiryTime
                    ), view.response.data ?: ""
                )

                view.bannerWebView?.listener = BannerWebViewListener(view, bidResponse)

                // Give the creative a fixed id in place of its runtime crypto.randomUUID() call
                var adData = bidResponse.adm
                val cryptoUUID = UUID.randomUUID().toString()
                // Every occurrence in the markup gets the same quoted UUID string.
                adData = adData.replace("crypto.randomUUID()", "\"$cryptoUUID\"")

                view.bannerWebView?.adData = adData

                val density = view.context.resources.displayMetrics.density

                // Converts creative dp to pixels and rounds to the nearest pixel. For example, a
                // height of 50 at density 2.625 gives 131.25 + 0.5 = 131.75, which becomes 131. A
                // width of 320 gives 840.
                view.layoutParams = FrameLayout.LayoutParams(
                    (bidResponse.creativeWidth * density + 0.5f).toInt(),
                    (bidResponse.creativeHeight * density + 0.5f).toInt(),
                    Gravity.CENTER
                )

                view.addView(webView)
            } catch (e: Throwable) {
                // Render failures are logged against this ad's impression URL and partner, then
                // surfaced as a display failure rather than a load failure.
                BidManager.logError(
                    view.impressionUrl,
                    "Sdk Ver: 2.2.68 RENDERING_BANNER_EXCEPTION Error is ${e.message}",
                    view.demandPartner
                )
                view.listener?.onAdFailedToDisplay()
            }
        }

        private fun renderMrecAd(view: CrackleRtbBannerView, bidResponse: BidResponse) {
            try {
                releasePrevious(view)
                val mrecVideo = CrackleRtbMrecVideo(view.context)

                view.mrecVideo = mrecVideo

                // Loads the markup stored by showAd; the listener is attached only after load
                // returns.
                mrecVideo.load(view.adMarkup, false)
                mrecVideo.setListener(MrecVideoListener(view, bidResponse))

                view.addView(mrecVideo)
            } catch (e: Throwable) {
                BidManager.logError(
                    view.impressionUrl,
                    "RENDERING_MREC_EXCEPTION Error is ${e.message}",
                    view.demandPartner
                )
                view.listener?.onAdFailedToDisplay()
            }
        }
    }
}
