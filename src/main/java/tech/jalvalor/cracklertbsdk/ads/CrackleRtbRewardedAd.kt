/*
 * Wraps one rewarded ad unit. It loads an ad from a queued offline bid, from a background bid
 * request, or from markup the caller supplies, and later shows it full screen. Results go back
 * through the listener set by setListener. The loaded flag, together with loadTimeSeconds and
 * expiryTimeSeconds, gates every later load and show call. The floor-price load and VAST markup
 * set preferCachedAd, so show launches the ShowFullScreenVideo activity, while other markup goes
 * through FullScreenAdLauncher; setListener should come before load, because callbacks made with
 * no listener set go nowhere.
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
import tech.jalvalor.cracklertbsdk.data.AdDataFullScreen
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener
import tech.jalvalor.cracklertbsdk.vast.CompanionAd
import tech.jalvalor.cracklertbsdk.vast.Icon
import tech.jalvalor.cracklertbsdk.vast.ShowFullScreenVideo
import tech.jalvalor.cracklertbsdk.vast.VastAd
import tech.jalvalor.cracklertbsdk.vast.VastMimeTypes

/**
 * adUnitId is checked only by the floor-price load, where an empty id fails with
 * invalidRequestError; the markup load ignores it.
 */
class CrackleRtbRewardedAd @Keep constructor(internal var adUnitId: String) {

    /**
     * Leaves adUnitId empty, so the floor-price load reports invalidRequestError while it stays
     * that way.
     */
    @Keep
    constructor() : this("")

    /**
     * Raw ad markup; the markup load parses or launches it, and it is also embedded in the
     * error-log text.
     */
    internal var adMarkup: String = ""
    internal var vastData: VastAd? = null
    internal var adListener: CrackleRtbRewardedAdListener? = null
    /**
     * Bound to the main looper so the full-screen activity is started on the UI thread, whatever
     * thread showOffline runs on.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var context: Context? = null
    internal var sortedIcons: List<Icon>? = null
    internal var sortedCompanionAds: List<CompanionAd>? = null
    /**
     * Set on load success and cleared when an expired ad is rejected; isReady reads it, as do the
     * freshness checks in load and show.
     */
    internal val loaded = AtomicBoolean(false)
    private val cachedVideoData: String = ""
    private val privacyImageData: String = ""
    private val endCardImageData: String = ""
    internal var bidResponse: BidResponse? = null
    private val isClosed = AtomicBoolean(false)
    /**
     * Chooses the show path: true sends show to showOffline and the VAST activity, false to
     * FullScreenAdLauncher. The floor-price load and VAST markup set it; non-VAST markup clears
     * it.
     */
    internal val preferCachedAd = AtomicBoolean(true)
    private var fullScreenPlayer: FullScreenAdLauncher? = null
    internal val vastParseTimedOut = AtomicBoolean(false)
    internal val isRewarded = AtomicBoolean(false)
    internal var pendingEvents = mutableListOf<Pair<String, Long>>()
    internal var impressionTrackerUrl: String = ""
    internal var demandPartner: String = ""
    /**
     * Epoch seconds of the last successful load, or 0 after expiry; an ad counts as fresh while
     * now minus this value is below expiryTimeSeconds.
     */
    internal var loadTimeSeconds: Long = 0
    /**
     * Lifetime in seconds, 3600 unless the bid response supplies expiryTime; once replaced, it
     * stays in effect for later loads whose bid has no expiryTime.
     */
    private var expiryTimeSeconds: Int = 3600
    /**
     * Held weakly so a shown ad does not keep the calling Activity reachable.
     */
    private var activityRef: WeakReference<Activity>? = null
    private val deviceInfo = " Manufacturer: ${Build.MANUFACTURER} Brand: ${Build.BRAND} Model: ${Build.MODEL} Device: ${Build.DEVICE} Product: ${Build.PRODUCT} OS Version: ${Build.VERSION.RELEASE} ".trimIndent()


    /**
     * Marks the VAST ad loaded and notifies the listener, reporting price 0.0 and an empty
     * currency when no bid response is present, as with direct markup.
     */
    internal fun onAdLoaded() {
        try {
            loaded.set(true)
            loadTimeSeconds = System.currentTimeMillis() / 1000
            expiryTimeSeconds = bidResponse?.expiryTime ?: expiryTimeSeconds
            // The listener is called before the companion and icon lists are re-sorted, so a
            // callback that reads them at once sees the values from the previous load.
            adListener?.onAdLoadSucceeded(
                    AdDataFullScreen(bidResponse?.price ?: 0.0, bidResponse?.cur ?: "")
            )

            VastMimeTypes.supportedVideoTypes.withIndex()
                    .associate { (index, value) -> value to index }
                    .let { videoTypeOrder ->
                        vastData?.linear?.mediaFiles?.sortedBy { mediaFile ->
                            videoTypeOrder[mediaFile.type]
                        }
                    }?.firstOrNull()

            // Ranks image MIME types by their position in supportedImageTypes; for example, if
            // that list were png then jpeg, companions would sort png, then jpeg, then any
            // unlisted type.
            val imageTypeOrder = VastMimeTypes.supportedImageTypes.withIndex()
                    .associate { (index, value) -> value to index }
            sortedCompanionAds = vastData?.companionAds?.sortedWith(
                    VastAdOrderComparator(imageTypeOrder)
            )?.toList()

            sortedIcons = vastData?.icons?.sortedWith(
                    IconMimeTypeComparator(imageTypeOrder)
            )?.toList()

            if (VastMimeTypes.supportedImageTypes.contains(sortedCompanionAds?.firstOrNull()?.mimeType) &&
                    sortedCompanionAds?.firstOrNull()?.staticResourceUrl != null &&
                    sortedCompanionAds?.firstOrNull()?.staticResourceUrl != ""
            ) {
            }

            if (sortedIcons?.firstOrNull()?.staticResourceUrl != null) {
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Checks if loaded and shows
     *
     * @param context context of the activity
     */
    private fun showOffline(context: Activity) {
        try {

            val ahora = System.currentTimeMillis() / 1000 // segundos

            // Freshness example: loaded at 1000 with a 3600-second lifetime, a call at 4599 shows
            // (3599 < 3600), but a call at 4600 is treated as expired.
            if (loaded.get() && (ahora - loadTimeSeconds) < expiryTimeSeconds) {
                activityRef = WeakReference(context)
                // The launch runs on the main thread; the ad data travels as the vast_data extra
                // plus static fields on ShowFullScreenVideo.
                mainHandler.post {
                    val intent = Intent(context, ShowFullScreenVideo::class.java)
                    intent.putExtra("vast_data", vastData)
                    intent.putExtra("ORIENTATION", context.baseContext.resources.configuration.orientation)
                    if (cachedVideoData != "") {
                        ShowFullScreenVideo.cachedVideoData = cachedVideoData
                    }
                    if (privacyImageData != "") {
                        ShowFullScreenVideo.privacyImageData = privacyImageData
                    }
                    if (endCardImageData != "") {
                        ShowFullScreenVideo.endCardImageData = endCardImageData
                    }
                    // Rewarded callbacks reach this object through a static listener on
                    // ShowFullScreenVideo, so each show replaces it and the most recent show wins.
                    ShowFullScreenVideo.vastAdListener = RewardedVideoListenerAdapter(this)
                    context.startActivity(intent)
                }
            } else {
                // Expired: clearing the loaded state makes isReady report false and lets the next
                // load fetch again instead of returning the stale ad.
                loaded.set(false)
                loadTimeSeconds = 0
                adListener?.onAdFailedToDisplay("Ad Expired Error")
                BidManager.logError(
                        impressionTrackerUrl,
                        "Sdk Ver: 2.2.68 Ad Expired Error",
                        demandPartner
                )
            }

        } catch (e: Throwable) {
            // Display failures report the exception message and log the full markup alongside the
            // error.
            adListener?.onAdFailedToDisplay(e.message.toString())
            BidManager.logError(
                    impressionTrackerUrl,
                    "Sdk Ver: 2.2.68 \nAdm is \n $adMarkup\nError Is: ${e.message}",
                    demandPartner
            )
        }
    }

    /**
     * Prepares non-VAST markup with FullScreenAdLauncher; it needs the context stored by the
     * markup load, otherwise context!! throws and the failure is reported as error 1001.
     */
    internal fun loadNativeAd() {
        try {

            fullScreenPlayer = FullScreenAdLauncher(context!!, adMarkup)
            loaded.set(true)
            loadTimeSeconds = System.currentTimeMillis() / 1000
            expiryTimeSeconds = bidResponse?.expiryTime ?: expiryTimeSeconds
            adListener?.onAdLoadSucceeded(
                    AdDataFullScreen(bidResponse?.price ?: 0.0, bidResponse?.cur ?: "")
            )

        } catch (e: Throwable) {
            adListener?.onAdLoadFailed(AdError(1001, e.message.toString()))
            BidManager.logError(
                    impressionTrackerUrl,
                    "Sdk Ver: 2.2.68 \nAdm is \n $adMarkup\nError Is: ${e.message}",
                    demandPartner
            )
        }
    }

    /**
     * Is called to check if the object has a valid Ad in it
     *
     * @return true if an Ad is present and ready to be shown otherwise
     * false.
     * @see CrackleRtbRewardedAdListener.onAdLoadSucceeded
     *
     * @see CrackleRtbRewardedAdListener.onAdLoadFailed
     */
    @Keep
    fun isReady(): Boolean {
        // Reports only the loaded flag; expiry is checked later by show, which fails with Ad
        // Expired Error for a stale ad.
        return loaded.get()
    }

    /**
     * Is called to load an Ad
     *
     * @param context context
     * @param adFloor floor price
     */
    @Keep
    fun load(context: Context, adFloor: Double) {
        try {

            val ahora = System.currentTimeMillis() / 1000 // segundos

            // A still-fresh ad is reported again as a success without a new request, and the
            // currency defaults to USD here, unlike in onAdLoaded.
            if (loaded.get() && (ahora - loadTimeSeconds) < expiryTimeSeconds) {
                adListener?.onAdLoadSucceeded(
                        AdDataFullScreen(bidResponse?.price ?: 0.0, bidResponse?.cur ?: "USD")
                )
                return
            }

            if (!CrackleRtbSdk.initialized.get()) {
                adListener?.onAdLoadFailed(AdError(-1, "SDK is not initialized"))
                return
            }

            if (adUnitId.isEmpty()) {
                adListener?.onAdLoadFailed(AdErrors.invalidRequestError)
                return
            }

            // The context is stored for loadNativeAd. Setting preferCachedAd means a later show
            // takes the VAST activity path.
            this.context = context
            preferCachedAd.set(true)

            // Si hay una cached ad la traemos al caché "current" para mostrar en offline
            if (AdCounters.offlineAds.isNotEmpty()) {
                // Takes the oldest queued offline ad and removes it from the shared queue, then
                // finishes synchronously through onAdLoaded.
                val offlineAd = AdCounters.offlineAds.removeAt(0)
                bidResponse = offlineAd.bidResponse
                adMarkup = bidResponse?.adm.orEmpty()
                demandPartner = bidResponse?.demandPartner.orEmpty()
                // The rebuilt tracker URL is later passed as the first argument of every logError
                // call on this ad.
                impressionTrackerUrl = AdCounters.buildImpressionUrl(bidResponse?.impressionTracker.orEmpty())
                vastData = offlineAd.vastAd
                onAdLoaded()
                return
            }

            // Otherwise the bid request runs on the IO dispatcher in the process lifecycle scope,
            // so it is not tied to the caller's activity.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                RewardedAdLoadJob(context, this@CrackleRtbRewardedAd, adFloor).load()
            }
        } catch (e: Throwable) {
            // Any failure before the request starts surfaces as error 900.
            adListener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }


    /**
     * Is called to set an [CrackleRtbRewardedAdListener] to receive callbacks on
     *
     *
     * @param listener [CrackleRtbRewardedAdListener] to listen to events
     * from this object
     *
     * @see CrackleRtbRewardedAdListener
     */
    @Keep
    fun setListener(listener: CrackleRtbRewardedAdListener) {
        try {
            this.adListener = listener
        } catch (e: Throwable) {
        }
    }

    /**
     * Is called to show a validated Ad
     *
     * @param activity calling activity
     */
    @Keep
    fun show(activity: Activity) {
        // Routing depends only on preferCachedAd, so VAST ads go to showOffline, which does its
        // own freshness check.
        if (preferCachedAd.get()) {
            showOffline(activity)
            return
        }
        try {
            val ahora = System.currentTimeMillis() / 1000

            if (loaded.get() && (ahora - loadTimeSeconds) < expiryTimeSeconds) {
                activityRef = WeakReference(activity)
                // The listener is attached just before showing, so the launcher's events go
                // through an adapter built on this ad.
                fullScreenPlayer?.listener = RewardedAdListenerAdapter(this)
                fullScreenPlayer?.show(activity)
            } else {
                // Tratar como expirado: resetear estado y notificar
                loaded.set(false)
                // Same expiry reset and report as in showOffline.
                loadTimeSeconds = 0
                adListener?.onAdFailedToDisplay("Ad Expired Error")
                BidManager.logError(
                        impressionTrackerUrl,
                        "Sdk Ver: 2.2.68 Ad Expired Error",
                        demandPartner
                )
            }
        } catch (e: Throwable) {
        }
    }


    /**
     * Is called to load a [CrackleRtbRewardedAd] with the given ADM ad
     *
     * @param context context of the activity
     * @param adm ad markup
     *
     * @see load
     */
    @Keep
    fun load(context: Context, adm: String) {
        try {

            val ahora = System.currentTimeMillis() / 1000

            // A fresh ad short-circuits with a fixed 1.0 USD success rather than the bid price.
            if (loaded.get() && (ahora - loadTimeSeconds) < expiryTimeSeconds) {
                adListener?.onAdLoadSucceeded(
                        AdDataFullScreen(1.0, "USD")
                )
                return
            }

            this.context = context
            adMarkup = adm
            // Markup counts as VAST only if it contains the literal "<VAST " with a trailing
            // space, so "<VAST>" or a lowercase tag takes the native path.
            if (adm.contains("<VAST ")) {
                preferCachedAd.set(true)
                // A new standalone IO scope runs the VAST load, unlike the floor-price load, which
                // uses the process lifecycle scope.
                CoroutineScope(Dispatchers.IO)
                        .launch {
                            RewardedAdLoadTask(this@CrackleRtbRewardedAd).execute()
                        }
            } else {
                preferCachedAd.set(false)
                loadNativeAd()
            }
        } catch (e: Throwable) {
            adListener?.onAdLoadFailed(AdError(900, "Undefined Error"))
        }
    }
}
