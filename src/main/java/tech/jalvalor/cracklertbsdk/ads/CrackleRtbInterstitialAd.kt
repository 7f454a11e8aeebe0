/*
 * Loads one interstitial ad and later shows it through one of two display paths. A load with a
 * floor price serves a queued offline record if there is one, or else starts a bid request. A load
 * with markup sends VAST to the video player path and any other markup to prepareAd. The VAST path
 * and offline records end in onVastAdReady, which keeps useDirectShow true so show launches the
 * video player activity; other markup clears it so show hands off to a FullScreenAdLauncher. Both
 * paths share isLoaded, loadTimeSeconds and expirySeconds, which decide whether a load reuses the
 * ad and whether a show is allowed.
 */
package tech.jalvalor.cracklertbsdk.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdCounters
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdErrors
import tech.jalvalor.cracklertbsdk.core.offline.model.OfflineAdRecord
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.vast.CompanionAd
import tech.jalvalor.cracklertbsdk.vast.Icon
import tech.jalvalor.cracklertbsdk.vast.MediaFile
import tech.jalvalor.cracklertbsdk.vast.VastAd
import tech.jalvalor.cracklertbsdk.vast.VastAdListener
import tech.jalvalor.cracklertbsdk.vast.VastMimeTypes
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo

/**
 * The no-argument constructor leaves adUnitId empty, so load with a floor price reports
 * invalidRequestError until adUnitId is assigned; load with markup does not check it.
 */
class CrackleRtbInterstitialAd @Keep constructor(
    var adUnitId: String
) {

    /**
     * Held weakly so a stored ad does not keep a finished activity alive; it is replaced by each
     * show that passes the freshness check.
     */
    internal var activityRef: WeakReference<Activity>? = null

    /**
     * Lets showIfFresh start the player activity on the main thread whichever thread called show.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Written from the calling thread and from coroutines on Dispatchers.Default, so it is atomic.
     * It is true from a successful prepareAd or onVastAdReady until an expired show or a dismissal
     * clears it.
     */
    private val isLoaded: AtomicBoolean = AtomicBoolean(false)
    /**
     * Kept from the latest load that got past its checks; prepareAd dereferences it with !!.
     */
    private var context: Context? = null

    // ══════════════════════════════════════════════════════════
    // Public API
    // ══════════════════════════════════════════════════════════

    @Keep
    fun isReady(): Boolean = isLoaded.get()

    /**
     * Callbacks read the field when they fire, so a listener set here also receives events for an
     * ad already loading or showing.
     */
    @Keep
    fun setListener(listener: CrackleRtbInterstitialAdListener) {
        runCatching {
            this.listener = listener
        }
    }

    @Keep
    constructor() : this("")

    /**
     * Starts true, so a show before any load goes to showIfFresh, which reports "Ad Expired Error"
     * because isLoaded is false. Only load with non-VAST markup clears it, and onVastAdReady sets
     * it again.
     */
    val useDirectShow: AtomicBoolean = AtomicBoolean(true)

    @Keep
    fun show(activity: Activity) {
        if (useDirectShow.get()) {
            showIfFresh(activity)
            return
        }

        runCatching {
            // With loadTimeSeconds 1000 and expirySeconds 3600, a show at second 4600 gives 4600 -
            // 1000 = 3600 >= 3600, so the ad counts as expired.
            val isExpired = (System.currentTimeMillis() / 1000) - loadTimeSeconds >= expirySeconds

            if (!isLoaded.get() || isExpired) {
                // Clearing both fields makes the next load skip its reuse shortcut and request a
                // new ad.
                isLoaded.set(false)
                loadTimeSeconds = 0L
                listener?.onAdFailedToDisplay("Ad Expired Error")
                BidManager.logError(
                    impressionUrl, "Sdk Ver: 2.2.68 Ad Expired Error",
                    demandPartner
                )
                return
            }

            activityRef = WeakReference(activity)
            // Dismissal clears isLoaded, so the same ad cannot be shown twice and the next load
            // fetches a new one.
            fullScreenAd?.listener = object : FullScreenAdListener {
                override fun onAdImpression() {
                    listener?.onAdImpression()
                }

                override fun onAdClicked() {
                    listener?.onAdClicked()
                }

                override fun onAdDismissed() {
                    isLoaded.set(false)
                    listener?.onAdDismissed()
                }

                override fun onAdFailedToDisplay(error: String) {
                    listener?.onAdFailedToDisplay(error)
                }
            }
            fullScreenAd?.show(activity)

        }
    }

    /**
     * Entry point for any ad that is already parsed as VAST, either from an offline record or from
     * loadVast. When there is no bid response it reports a price of 0.0 and an empty currency, and
     * expirySeconds keeps its previous value.
     */
    fun onVastAdReady() {
        runCatching {
            useDirectShow.set(true)
            isLoaded.set(true)
            loadTimeSeconds = System.currentTimeMillis() / 1000
            expirySeconds = bidResponse?.expiryTime ?: expirySeconds

            listener?.onAdLoadSucceeded(
                AdDataFullScreen(
                    bidResponse?.price ?: 0.0,
                    bidResponse?.cur ?: ""
                )
            )

            // Entries are ranked by the position of their type in the supported type lists
            var typePriority = VastMimeTypes.supportedVideoTypes.withIndex().associate { it.value to it.index }
            // Media files are ranked by the index of their type in VastMimeTypes.supportedVideoTypes, with
            // unknown types last (Int.MAX_VALUE), then by bitrate from highest to lowest. Two
            // files of the first listed type at 800 and 1200 give the 1200 one.
            val mediaFile = vastData?.linear?.mediaFiles
                ?.sortedWith(
                    compareBy<MediaFile> { typePriority[it.type] ?: Int.MAX_VALUE }
                        .then(compareByDescending<MediaFile> { it.bitrate })
                )
                ?.firstOrNull()

            // The same map is rebuilt from the image type list, so icons and companions of unknown
            // type sort last; sortedWith is stable, so ties keep their VAST order.
            typePriority = VastMimeTypes.supportedImageTypes.withIndex().associate { it.value to it.index }
            sortedIcons = vastData?.icons
                ?.sortedWith(compareBy { typePriority[it.mimeType] ?: Int.MAX_VALUE })
                ?.toMutableList()
            sortedCompanionAds = vastData?.companionAds
                ?.sortedWith(compareBy { typePriority[it.mimeType] ?: Int.MAX_VALUE })
                ?.toMutableList()

            // Only the top-ranked icon is considered, and only if its type is a supported image
            // type and its URL is neither null nor empty.
            if (sortedIcons?.getOrNull(0)?.mimeType in VastMimeTypes.supportedImageTypes &&
                sortedIcons?.getOrNull(0)?.staticResourceUrl != null &&
                sortedIcons?.getOrNull(0)?.staticResourceUrl != ""
            ) {
                val iconUrl = sortedIcons?.getOrNull(0)!!.staticResourceUrl!!
            }

            // The companion check tests only that the URL is not null, not its type.
            if (sortedCompanionAds?.getOrNull(0)?.staticResourceUrl != null) {
                val companionUrl = sortedCompanionAds?.getOrNull(0)!!.staticResourceUrl!!
            }
        }
    }

    /**
     * Builds the display object for non-VAST markup on the calling thread. On success it marks the
     * ad loaded and reports the bid price; any exception becomes error 1001 and is logged together
     * with the markup.
     */
    fun prepareAd() {

        runCatching {

            // context is set by load. If it is null, the !! throws and onFailure reports error
            // 1001.
            fullScreenAd = FullScreenAdLauncher(
                context!!,
                adMarkup
            )

            // Set only after the launcher is built, so a failed construction leaves the ad
            // unloaded.
            isLoaded.set(true)
            loadTimeSeconds = System.currentTimeMillis() / 1000
            expirySeconds = bidResponse?.expiryTime ?: expirySeconds

            listener?.onAdLoadSucceeded(
                AdDataFullScreen(
                    bidResponse?.price ?: 0.0,
                    bidResponse?.cur ?: ""
                )
            )
        }.onFailure {
            listener?.onAdLoadFailed(
                AdError(
                    1001, "${it.message}"
                )
            )

            BidManager.logError(
                impressionUrl, "Sdk Ver: 2.2.68 \nAdm is \n ${adMarkup}\nError Is: ${it.message}",
                demandPartner
            )

        }
    }

    /**
     * Uses the same freshness rule as show. An exception in this block reports onAdFailedToDisplay
     * with its message (or an empty string) and logs the markup.
     */
    fun showIfFresh(activity: Activity) {
        runCatching {
            val isExpired = (System.currentTimeMillis() / 1000) - loadTimeSeconds >= expirySeconds

            if (!isLoaded.get() || isExpired) {
                isLoaded.set(false)
                loadTimeSeconds = 0L
                listener?.onAdFailedToDisplay("Ad Expired Error")
                BidManager.logError(
                    impressionUrl, "Sdk Ver: 2.2.68 Ad Expired Error",
                    demandPartner
                )
                return
            }

            activityRef = WeakReference(activity)
            mainHandler.post {
                launchFullScreenVideo(activity, this)
            }
        }.onFailure { e ->
            listener?.onAdFailedToDisplay(e.message ?: "")
            BidManager.logError(
                impressionUrl, "Sdk Ver: 2.2.68 ${"\nAdm is \n " + adMarkup + "\nError Is: " + e.message}",
                demandPartner
            )
        }
    }

    @Keep
    fun load(context: Context, floorPrice: Double) {
        runCatching {
            // A loaded ad that has not expired is reported again with its bid price instead of
            // being requested again. Here the currency falls back to "USD", not to an empty
            // string.
            val validAd = isLoaded.get() && (System.currentTimeMillis() / 1000) - loadTimeSeconds < expirySeconds

            if (validAd) {
                listener?.onAdLoadSucceeded(
                    AdDataFullScreen(
                        bidResponse?.price ?: 0.0,
                        bidResponse?.cur ?: "USD"
                    )
                )
                return
            }

            // The reuse check comes first, so a fresh ad is still reported even if the later
            // checks would fail.
            if (!CrackleRtbSdk.initialized.get()) {
                listener?.onAdLoadFailed(AdError(-1, "SDK is not initialized"))
                return
            }

            if (adUnitId.isEmpty()) {
                listener?.onAdLoadFailed(AdErrors.invalidRequestError)
                return
            }

            this.context = context

            // A previously fetched ad is served before a new bid is requested
            if (AdCounters.offlineAds.isNotEmpty()) {
                // The oldest record is taken first, and removing it means each offline ad is
                // served only once.
                val offlineAd: OfflineAdRecord = AdCounters.offlineAds.removeAt(0)
                bidResponse = offlineAd.bidResponse
                adMarkup = bidResponse?.adm ?: ""
                demandPartner = bidResponse?.demandPartner ?: ""
                impressionUrl = AdCounters.buildImpressionUrl(bidResponse?.impressionTracker ?: "")
                vastData = offlineAd.vastAd
                // The record already holds a parsed VastAd, so it skips parsing and uses the video
                // player path.
                onVastAdReady()
                return
            }

            // The process lifecycle scope outlives the calling activity, so the request continues
            // after that activity is closed.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
                // The bid's markup goes the way load(context, adm) sends it; no bid is a no-fill.
                InterstitialAdLoadJob(context, this@CrackleRtbInterstitialAd, floorPrice).load()
            }
        }.onFailure {
            // Any exception thrown before the request is launched is reported as error 900.
            listener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }

    @Keep
    fun load(context: Context, adm: String) {
        runCatching {
            // An ad that is reused on this path is always reported as 1.0 USD rather than at its
            // bid price.
            val validAd = isLoaded.get() && (System.currentTimeMillis() / 1000) - loadTimeSeconds < expirySeconds

            if (validAd) {
                listener?.onAdLoadSucceeded(AdDataFullScreen(1.0, "USD"))
                return
            }
            this.context = context
            this.adMarkup = adm

            // Leading whitespace and an XML declaration are allowed before the opening VAST tag.
            val isVastAd = Regex("^\\s*(<\\?xml[^>]*\\?>\\s*)?<VAST[\\s>]").containsMatchIn(adm)

            if (isVastAd) {
                // A new scope tied to no lifecycle, so parsing continues after the caller goes
                // away.
                CoroutineScope(Dispatchers.Default).launch {
                    // Parses the VAST (with its timeout) and reports the load through onVastAdReady.
                    loadVast(this)
                }
                return
            }

            // Sends the next show to the launcher path before the launcher is prepared on this
            // thread.
            useDirectShow.set(false)
            prepareAd()

        }.onFailure {
            listener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }

    /**
     * Hands the ad to the player activity through the intent and through static fields on
     * ShowFullScreenVideo. Empty strings leave those fields unchanged, and the orientation
     * recorded is the one the activity has at launch.
     */
    private fun launchFullScreenVideo(activity: Activity, interstitialAd: CrackleRtbInterstitialAd) {
        val intent = Intent(activity, ShowFullScreenVideo::class.java)
        intent.putExtra("vast_data", interstitialAd.vastData)
        intent.putExtra("ORIENTATION", activity.baseContext.resources.configuration.orientation)

        if (interstitialAd.cachedVideoData != "") ShowFullScreenVideo.cachedVideoData =
            interstitialAd.cachedVideoData
        if (interstitialAd.privacyImageData != "") ShowFullScreenVideo.privacyImageData =
            interstitialAd.privacyImageData
        if (interstitialAd.endCardImageData != "") ShowFullScreenVideo.endCardImageData =
            interstitialAd.endCardImageData

        // The listener is stored statically before startActivity, so it is in place when the
        // player starts, and each launch replaces the one set by any earlier ad.
        ShowFullScreenVideo.vastAdListener = object : VastAdListener {
            override fun onAdImpression() {
                listener?.onAdImpression()
            }

            override fun onAdClicked() {
                listener?.onAdClicked()
            }

            override fun onAdCompleted() {}

            // The player reports a failure to show as onAdFailedToLoad and its close with the events it
            // recorded (onTrackingUrlsReceived).
            override fun onAdFailedToLoad(code: Int, errorMessage: String) {
                listener?.onAdFailedToDisplay(errorMessage)
            }

            override fun onAdDisplayed() {
                listener?.onAdDisplayed()
            }

            override fun onAdLoaded() {}

            override fun onAdStarted() {}

            override fun onAdSkipped() {}

            override fun onAdViewabilityGenerated() {}

            // Treated as the close of the player: it clears isLoaded so the next load requests a
            // new ad.
            override fun onTrackingUrlsReceived(urls: List<*>?) {
                isLoaded.set(false)
                listener?.onAdDismissed()
            }
        }

        activity.startActivity(intent)
    }

    /**
     * Null until setListener is called; every callback uses ?., so nothing is reported without a
     * listener.
     */
    internal var listener: CrackleRtbInterstitialAdListener? = null

    /**
     * Set by both load overloads and by offline records, read by prepareAd and included in the
     * error logs.
     */
    var adMarkup: String = ""

    var cachedAds: MutableList<Any> = mutableListOf()

    internal val vastParseTimedOut = AtomicBoolean(false)

    private val cachedVideoData = ""

    private val privacyImageData = ""

    private val endCardImageData = ""

    /**
     * Defaults to 3600 seconds and is replaced by the bid's expiryTime each time an ad becomes
     * ready; it is never reset, so a load without a bid response keeps the last value.
     */
    var expirySeconds: Int = 3600

    /**
     * Epoch seconds of the last successful load; 0 after an expired show, which makes now - 0 far
     * exceed any expiry.
     */
    internal var loadTimeSeconds: Long = 0

    /**
     * Supplies the price, currency, expiry and tracking data; an offline record assigns it here.
     */
    var bidResponse: BidResponse? = null

    val deviceInfo: String =
        " Manufacturer: ${Build.MANUFACTURER} Brand: ${Build.BRAND} Model: ${Build.MODEL} Device: ${Build.DEVICE} Product: ${Build.PRODUCT} OS Version: ${Build.VERSION.RELEASE} ".trimIndent()

    val hasCopy = AtomicBoolean(false)

    var impressionUrl = ""

    var demandPartner: String = ""

    /**
     * Replaced by each successful prepareAd; only the launcher display path uses it.
     */
    private var fullScreenAd: FullScreenAdLauncher? = null

    private val isClosed = AtomicBoolean(false)

    /**
     * The parsed VAST that the player intent carries; onVastAdReady ranks its media files, icons
     * and companion ads.
     */
    internal var vastData: VastAd? = null
    private var sortedCompanionAds: List<CompanionAd>? = null
    private var sortedIcons: List<Icon>? = null

}
