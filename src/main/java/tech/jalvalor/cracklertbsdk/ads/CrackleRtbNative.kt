/*
 * Loads and shows a native ad. loadAd checks the SDK state, then fetches and decodes a bid on a
 * background coroutine, and parseAdMarkup turns the bid's JSON markup into the fields and trackers
 * of one NativeAdData. If parsing found a video asset, the ad goes through fetchNativeVideoMarkup.
 * Otherwise renderBanner builds a BannerWebView that shows the logo image and reports success to
 * the listener. Listener calls made from background work are posted to the main thread through
 * mainHandler. The videoAd flag, set during parsing, decides whether clicks on registered views
 * and destroy act on the video object or the web view; clicks do nothing while that object is
 * still null.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.domain.banner.webview.BannerWebView
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponseSerializer
import tech.jalvalor.cracklertbsdk.core.data.network.service.RtbApiService
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager
import tech.jalvalor.cracklertbsdk.core.domain.native_.NativeAdData
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdErrors
import tech.jalvalor.cracklertbsdk.data.AdDataNative
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbNativeListener
import tech.jalvalor.cracklertbsdk.network.TrackingClient
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A native ad for one ad unit. The caller sets the ad unit, floor and listener before loadAd, then
 * reads getNativeAd or the AdDataNative passed to onAdLoadSucceeded.
 */
class CrackleRtbNative @Keep constructor(
    private val context: Context
) {
    internal var adMarkup = ""
    /**
     * Sent as the floor of every bid request; it stays 0.0 unless setFloorPrice is called.
     */
    private var floorPrice: Double = 0.0
    /**
     * Defaults to 1.0 and is replaced by the bid price on each decoded response; it is the price
     * handed to AdDataNative on success.
     */
    internal var price = 1.0
    /**
     * Bound to the main looper so listener callbacks and web view creation leave the IO and
     * Default coroutines.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var bannerWebView: BannerWebView? = null
    internal var listener: CrackleRtbNativeListener? = null
    internal var bidResponse: BidResponse? = null
    private var adUnitId = ""
    internal var clickTracker: String? = null
    private var privacyLink: String? = null
    internal val clicked = AtomicBoolean(false)
    internal var viewabilityUrl: String? = null
    internal var impressionTracker: String = ""
    private var demandPartner: String = ""
    /**
     * Shared with code outside this class; nothing in this class reads or sets it.
     */
    internal val rendered = AtomicBoolean(false)
    /**
     * Reset to false on each load and set to true when any asset carries a video, by key or by
     * asset id 4. It chooses the video path in parseAdMarkup and the click and destroy target.
     */
    private val videoAd = AtomicBoolean(false)
    /**
     * The one instance reused across loads; loadAd clears its content fields so a new parse does
     * not inherit the last ad's values.
     */
    internal val nativeAd = NativeAdData()
    private var mrecVideo: CrackleRtbMrecVideo? = null

    @Keep
    fun setAdUnit(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    @Keep
    fun setFloorPrice(floorPrice: Double) {
        this.floorPrice = floorPrice
    }

    @Keep
    fun setListener(crackleRtbNativeListener: CrackleRtbNativeListener) {
        this.listener = crackleRtbNativeListener
    }

    @Keep
    fun loadAd() {
        // Checked as the banner checks them: initialization, then the ad unit.
        if (!CrackleRtbSdk.initialized.get()) {
            listener?.onAdLoadFailed(AdErrors.notInitializedError)
            return
        }
        if (adUnitId.isEmpty()) {
            listener?.onAdLoadFailed(AdErrors.invalidRequestError)
            return
        }
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            val data = BidManager.generateBidRequest(context, adUnitId, floorPrice, 4, null).data
            if (data.isNullOrEmpty()) {
                // An empty or null request result counts as no fill and not as an error.
                mainHandler.post { listener?.onAdLoadFailed(AdErrors.noFillError) }
                return@launch
            }
            val response = try {
                // Any decoding failure, of any Throwable type, is reported as an internal error
                // and stops the load before any field changes.
                RtbApiService.lenientJson.decodeFromString(BidResponseSerializer, data)
            } catch (e: Throwable) {
                mainHandler.post { listener?.onAdLoadFailed(AdErrors.internalError) }
                return@launch
            }
            bidResponse = response
            // The flag and the fields below are reset because the asset-id step in parseAdMarkup
            // fills only fields that are still null.
            videoAd.set(false)
            nativeAd.callToAction = null
            nativeAd.icon = null
            nativeAd.logo = null
            nativeAd.advertiser = null
            nativeAd.headline = null
            nativeAd.starRating = null
            nativeAd.body = null
            // Remote error logging is switched on only when the response's logEnabled equals 1,
            // and switched off for any other value.
            BidManager.enabled.set(response.logEnabled == 1)
            adMarkup = response.adm
            price = response.price
            // The bid's trackers, pinged by the listener adapters: impression, first click, viewability.
            impressionTracker = response.impressionTracker
            clickTracker = response.clickTracker
            viewabilityUrl = response.viewabilityUrl
            demandPartner = response.demandPartner
            // Suspends on this IO coroutine, since following assetsUrl links and downloading
            // images are blocking network calls.
            parseAdMarkup()
        }
    }

    private fun scheduleRender() {
        try {
            // Only posts; renderBanner runs later on the main thread and catches its own errors.
            mainHandler.post { renderBanner() }
        } catch (t: Throwable) {
            BidManager.logError(t.message.toString(), t.toString(), "RENDERING_BANNER_EXCEPTION")
            listener?.onAdFailedToDisplay()
        }
    }

    /**
     * Builds a new CrackleRtbMrecVideo and loads the raw ad markup into it. It copies the parsed
     * event trackers, store link and click trackers, and attaches a listener adapter bound to this
     * ad. Empty markup reports no fill instead, and any throwable is swallowed.
     */
    internal fun loadMrecVideo() {
        try {
            context?.let { mrecVideo = CrackleRtbMrecVideo(context) }
            if (adMarkup == "") {
                listener?.onAdLoadFailed(AdErrors.noFillError)
            } else {
                mrecVideo?.load(adMarkup, false)
                nativeAd.eventTrackers?.let { mrecVideo?.setEventTrackers(it) }
                mrecVideo?.setRedirectLink(nativeAd.store ?: "")
                mrecVideo?.setClickTrackers(nativeAd.clickTrackers)
                mrecVideo?.setListener(
                    object :
                        NativeAdListenerAdapter(this) {

                    }
                )
            }
        } catch (t: Throwable) {

        }
    }

    /**
     * Runs on a Default-dispatcher coroutine, so the failure callback here reaches the listener
     * off the main thread. Any video asset sets logo, so the error branch is reached only when
     * logo is still null.
     */
    private suspend fun loadVideoAd() {
        if (nativeAd.logo != null) {
            fetchNativeVideoMarkup(this)
        } else {
            listener?.onAdLoadFailed(AdError(10, "Video AD Loading Failed For Native"))
        }
    }

    @Keep
    fun registerCTAView(view: View) {
        // The click goes to the store link, through the video player when parsing found a video
        // and through the web view otherwise.
        view.setOnClickListener {
            if (videoAd.get()) {
                mrecVideo?.handleClickThrough(nativeAd.store.toString())
            } else {
                bannerWebView?.openRedirect(nativeAd.store.toString())
            }
        }
    }

    @Keep
    fun registerMediaView(view: View) {
        view.setOnClickListener {
            if (videoAd.get()) {
                mrecVideo?.handleClickThrough(nativeAd.store.toString())
            } else {
                bannerWebView?.openRedirect(nativeAd.store.toString())
            }
        }
    }

    @Keep
    fun registerPrivacyIconView(view: View) {
        view.setOnClickListener {
            // org.json's optString gives an empty string for a missing "privacy" key, so this
            // check leaves the view inert when no privacy link was sent.
            if (nativeAd.privacyLink != "") {
                if (videoAd.get()) {
                    mrecVideo?.handleClickThrough(nativeAd.privacyLink)
                } else {
                    bannerWebView?.openRedirect(nativeAd.privacyLink)
                }
            }
        }
    }

    @Keep
    fun registerTitleView(view: View) {
        view.setOnClickListener {
            if (videoAd.get()) {
                mrecVideo?.handleClickThrough(nativeAd.store.toString())
            } else {
                bannerWebView?.openRedirect(nativeAd.store.toString())
            }
        }
    }

    @Keep
    fun destroy() {
        // Only the object on the current path is torn down, so the flag must still hold the last
        // load's value. Errors are swallowed, so destroy can be called before any load.
        try {
            if (videoAd.get()) {
                mrecVideo?.destroy()
            } else {
                bannerWebView?.cleanUpSession()
            }
        } catch (_: Throwable) {

        }
    }

    /**
     * Returns the live object, which the next loadAd clears and fills again.
     */
    fun getNativeAd(): NativeAdData {
        return nativeAd
    }

    private suspend fun parseAdMarkup() {
        // An empty adm ends the load silently: no success or failure reaches the listener.
        if (adMarkup == "") {
            return
        }
        try {
            val jsonObject = JSONObject(adMarkup)
            var value = jsonObject.optJSONArray("assets")
            val assetsUrl = jsonObject.optJSONObject("assetsUrl")
            // getString throws if assetsUrl exists without a "value" key; the outer catch turns
            // that into a parsing failure.
            var url = assetsUrl?.getString("value")
            var counter = 1
            // Follow "assetsUrl" links until an assets array shows up, at most four fetches
            while (counter < 5 && value == null && url != null) {
                val jsonString = TrackingClient.sendTrackingRequest(url)
                val json = JSONObject(jsonString)
                value = json.optJSONArray("assets")
                val assetsUrl = json.optJSONObject("assetsUrl")
                url = assetsUrl?.getString("value")
                counter++
            }
            val assets = value

            if (assets == null) {
                mainHandler.post { listener?.onAdLoadFailed(AdError(-1, "Parsing Failed")) }
                return
            }
            for (i in 0 until assets.length()) {
                val asset = assets.optJSONObject(i)
                // optInt yields 0 when "id" is absent, so such an asset matches no case of the id
                // fallback below.
                val assetId = asset.optInt("id")

                when {
                    // A key-based branch runs first for each asset, and only the first matching
                    // key counts. Title, data, img and video are tried in that order.
                    asset.has("title") -> {
                        val title = asset.optJSONObject("title")
                        nativeAd.callToAction = title?.optString("text") ?: ""
                    }

                    asset.has("data") -> {
                        val data = asset.optJSONObject("data")
                        val type = data?.optInt("type")
                        val value = data?.optString("value")

                        // Data types 1, 2, 3 and 12 map to advertiser, headline, rating and body;
                        // other types are ignored. A later asset of the same type overwrites an
                        // earlier one.
                        when (type) {
                            1 -> nativeAd.advertiser = value
                            2 -> nativeAd.headline = value
                            // The rating is parsed leniently: "4.5" gives 4.5, while "n/a" gives
                            // null.
                            3 -> value?.let { nativeAd.starRating = it.toDoubleOrNull() }
                            12 -> nativeAd.body = value
                        }
                    }

                    asset.has("img") -> {
                        val img = asset.optJSONObject("img")
                        val type = img?.optInt("type")
                        val url = img?.optString("url", null)
                        val assetUrl = img?.optString("asseturl", null)

                        // The "url" field wins over "asseturl"; with neither, the Uri is parsed
                        // from an empty string instead of staying null.
                        val urlToUse = url ?: assetUrl ?: ""
                        val imageUri = Uri.parse(urlToUse)

                        when (type) {
                            2 -> {
                                nativeAd.icon = imageUri
                                try {
                                    val imageUrl = URL(url!!)
                                    val conn = imageUrl.openConnection() as HttpURLConnection
                                    conn.doInput = true
                                    conn.connect()
                                    val input = conn.inputStream
                                    val bitmap = BitmapFactory.decodeStream(input)
                                    BitmapDrawable(context.resources, bitmap)
                                } catch (_: Throwable) {
                                }
                            }

                            3 -> {
                                nativeAd.logo = imageUri
                                // As with the icon, the logo Uri is already set before this fetch,
                                // so a failed download leaves it in place and parsing continues.
                                try {
                                    val inputStream: InputStream = URL(url!!).content as InputStream
                                    Drawable.createFromStream(inputStream, "src")
                                } catch (_: Throwable) {
                                }
                            }
                        }
                    }

                    asset.has("video") -> {
                        val video = asset.optJSONObject("video")
                        val vasttag = video?.optString("vasttag")
                        // The VAST tag is kept in logo, so video ads reuse the logo field;
                        // loadVideoAd then checks it.
                        val uri = Uri.parse(vasttag ?: "")
                        nativeAd.logo = uri
                        videoAd.set(true)
                    }
                }

                // Fill fields still unset from the asset id
                when (assetId) {
                    1 -> {
                        // Each id case only fills a field left null by earlier assets. For
                        // example, an asset with id 6 and data type 2 sets headline through the
                        // data branch, and the id-6 case then leaves it alone.
                        if (nativeAd.callToAction == null) {
                            val title = asset.optJSONObject("title")
                            nativeAd.callToAction = title?.optString("text") ?: ""
                        }
                    }

                    2 -> {
                        if (nativeAd.icon == null) {
                            val img = asset.optJSONObject("img")
                            val url = img?.optString("url", null)
                            val assetUrl = img?.optString("asseturl", null)
                            val urlToUse = url ?: assetUrl ?: ""
                            val uri = Uri.parse(urlToUse)
                            nativeAd.icon = uri
                         }
                    }

                    3 -> {
                        if (nativeAd.logo == null) {
                            val img = asset.optJSONObject("img")
                            val url = img?.optString("url", null)
                            val assetUrl = img?.optString("asseturl", null)
                            val urlToUse = url ?: assetUrl ?: ""
                            val uri = Uri.parse(urlToUse)
                            nativeAd.logo = uri
                        }
                    }

                    4 -> {
                        if (nativeAd.logo == null) {
                            val video = asset.optJSONObject("video")
                            val vasttag = video?.optString("vasttag")
                            val uri = Uri.parse(vasttag ?: "")
                            nativeAd.logo = uri
                            videoAd.set(true)
                        }
                    }

                    // Ids 5, 6, 7 and 16 read the data value whatever its type, so they can fill
                    // advertiser, headline, rating and body when the type code was missing or
                    // unknown.
                    5 -> {
                        val data = asset.optJSONObject("data")
                        val value = data?.optString("value")
                        if (nativeAd.advertiser == null) {
                            nativeAd.advertiser = value
                        }
                    }

                    6 -> {
                        val data = asset.optJSONObject("data")
                        val value = data?.optString("value")
                        if (nativeAd.headline == null) {
                            nativeAd.headline = value
                        }
                    }

                    7 -> {
                        val data = asset.optJSONObject("data")
                        val value = data?.optString("value")
                        if (nativeAd.starRating == null && value != null) {
                            nativeAd.starRating = value.toDoubleOrNull()
                        }
                    }

                    16 -> {
                        val data = asset.optJSONObject("data")
                        val value = data?.optString("value")
                        if (nativeAd.body == null) {
                            nativeAd.body = value
                        }
                    }
                }
            }
            val imageTrackers = jsonObject.optJSONArray("imptrackers")
            if (imageTrackers != null) {
                val trackers = mutableListOf<String>()
                for (i in 0 until imageTrackers.length()) {
                    val url = imageTrackers.optString(i)
                    trackers.add(url)
                }
            }

            jsonObject.optString("jstracker")

            val eventTrackersArray = jsonObject.optJSONArray("eventtrackers")
            if (eventTrackersArray != null) {
                // Trackers are grouped by event, then by method. For example, {event 1, method 1,
                // url a} and {event 1, method 2, url b} give {1: {1: [a], 2: [b]}}.
                val eventTrackersMap = mutableMapOf<Int, MutableMap<Int, MutableList<String>>>()
                for (i in 0 until eventTrackersArray.length()) {
                    val tracker = eventTrackersArray.optJSONObject(i)
                    tracker?.let {
                        val eventType = it.optInt("event", -1)
                        val method = it.optInt("method", -1)
                        val url = it.optString("url", "")
                        // Entries missing the event, the method or a url are dropped; optInt and
                        // optString give -1 and an empty string for absent keys.
                        if (eventType == -1 || method == -1 || url == "") {
                            return@let
                        }
                        val methodMap = eventTrackersMap.getOrPut(eventType) { mutableMapOf() }
                        val urlsList = methodMap.getOrPut(method) { mutableListOf() }
                        urlsList.add(url)
                    }
                }
                nativeAd.eventTrackers = eventTrackersMap
            }

            val link = jsonObject.optJSONObject("link")
            // Every click handler opens this store link; without a "link" object it becomes an
            // empty string.
            nativeAd.store = link?.optString("url") ?: ""

            val clickTrackers = jsonObject.optJSONArray("clicktrackers")
            if (clickTrackers != null) {
                val trackerLinks = mutableListOf<String>()
                for (i in 0 until clickTrackers.length()) {
                    // Only object entries with a non-empty "link" are kept; plain string entries
                    // come back null from optJSONObject and are skipped.
                    val tracker = clickTrackers.optJSONObject(i)
                    tracker?.let {
                        val link = it.optString("link")
                        if (link != null && link != "") {
                            trackerLinks.add(link)
                        }
                    }
                }
                nativeAd.clickTrackers = trackerLinks
            }

            val privacy = jsonObject.optString("privacy")
            nativeAd.privacyLink = privacy ?: ""

        } catch (t: Throwable) {
            // The failure is logged with the full markup and the demand partner before the
            // listener hears of it.
            BidManager.logError(
                impressionTracker,
                "Sdk Ver: 2.2.68 ErrMsg: is ${t.message}  Adm is \n $adMarkup",
                demandPartner
            )
            mainHandler.post { listener?.onAdLoadFailed(AdError(-1, "Parsing Failed")) }
            return
        }

        try {
            // The flag reflects every asset parsed above, so the video path wins whenever any
            // asset was a video.
            if (videoAd.get()) {

                // A fresh scope is used because loadVideoAd suspends, and its failure must not
                // cancel this parse.
                CoroutineScope(Dispatchers.Default).launch {
                    loadVideoAd()
                }
            } else {
                scheduleRender()
            }
        } catch (_: Throwable) {

        }
    }

    private fun renderBanner() {
        try {
            // A new web view is made on every render, and the old reference is replaced without
            // cleanup.
            bannerWebView = BannerWebView(context).apply {
                // URL opening is switched off on the web view; the register handlers open the
                // store and privacy links through openRedirect.
                this.openUrlsEnabled.set(false)
            }
            bannerWebView?.redirectLink = nativeAd.store ?: ""
            nativeAd.eventTrackers?.let { bannerWebView?.eventTrackers = it }
            nativeAd.clickTrackers?.let { bannerWebView?.setClickTrackers(it) }
            bannerWebView?.listener =
                object :
                    NativeWebViewListener(this){

                }

            // Page that stretches the main image over the whole web view
            val adContent = """<!DOCTYPE html><html><head><meta charset="utf-8"><style>
                                html, body {margin: 0;padding: 0;height: 100%;width: 100%; }
                                img {width: 100vw;height: 100vh;object-fit: fill;display: block;}
                              </style></head><body>
                            <img src="${TextUtils.htmlEncode(nativeAd.logo?.toString() ?: "")}"></img>
                            </body></html>""".trimIndent()

            bannerWebView?.adData = adContent
            bannerWebView?.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            val container = FrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
            // Success is reported as soon as the web view is configured and before it is attached
            // or loaded, with the bid price and a data source that wraps this ad.
            if (bannerWebView != null) {
                listener?.onAdLoadSucceeded(AdDataNative(NativeAdDataSource(this), price))
            } else {
                listener?.onAdLoadFailed(AdError(5,"Internal Error"))
            }
        } catch (_: Throwable) {

        }
    }
}
