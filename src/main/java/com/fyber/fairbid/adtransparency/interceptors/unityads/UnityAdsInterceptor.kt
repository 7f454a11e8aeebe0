/*
 * Collects Unity Ads creative metadata from the SDK's request-complete events and returns it per
 * placement. captureEvent parses each JSON payload in two ways: a "placementsV2" object fills
 * placementsMedia with each placement's media ids, and a "media" object's entries are saved by
 * media id in metadata through storeMetadataForInstance. getMetadataForInstanceInternal joins the
 * two maps, so a placement's media list must be captured before a lookup can succeed. All state
 * lives in this singleton's mutable maps, and clear() resets them.
 */
package com.fyber.fairbid.adtransparency.interceptors.unityads

import android.util.Log
import androidx.annotation.VisibleForTesting
import com.fyber.fairbid.AdTransparencyHolder
import com.fyber.fairbid.DebugConfig
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.Network
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object UnityAdsInterceptor : AbstractInterceptor() {

    override val network: String = Network.UNITYADS.canonicalName
    @VisibleForTesting
    internal val placementsMedia = mutableMapOf<String, List<String>>()
    @VisibleForTesting
    internal val metadata = mutableMapOf<String, String>()
    /**
     * Placement id to the callback of a lookup that found no media list; a later request for the
     * same placement replaces it.
     */
    private val pendingCallbacks = mutableMapOf<String, MetadataStore.MetadataCallback>()

    // Media ids parsed before a parsing error are still returned
    private fun String.parseMediaIds(): List<String> {
        // The receiver is the JSON text of one "placementsV2" entry; if it has no "mediaId" array
        // the result is empty, e.g. {"mediaId":["a","b"]} gives [a, b].
        val mediaIds = mutableListOf<String>()
        try {
            val rawJson = JSONObject(this)
            rawJson.optJSONArray("mediaId")?.let {
                for (i in 0 until it.length()) {
                    mediaIds.add(it.getString(i))
                }
            }
        } catch (exception: JSONException) {
            "Error parsing `mediaId`: ${exception.message}, cause ${exception.cause}".also {
                if (DebugConfig.isDebug) Log.e("Snoopy", it)
            }
        }
        return mediaIds
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun allAdFormatsAreDisabled(): Boolean {
        // True only when rewarded, interstitial and banner are all disabled for Unity Ads; one
        // enabled format is enough to keep storing.
        return (!AdTransparencyHolder.instance.metadata
            .forNetworkAndFormat(
                Network.UNITYADS,
                Constants.AdType.REWARDED
            )
                && !AdTransparencyHolder.instance.metadata
            .forNetworkAndFormat(
                Network.UNITYADS,
                Constants.AdType.INTERSTITIAL
            )
                && !AdTransparencyHolder.instance.metadata
            .forNetworkAndFormat(Network.UNITYADS, Constants.AdType.BANNER))
    }

    /**
     * Captures UnityAds request-complete events to get the metadata.
     * There are two types of payloads we are interested in:
     * 1) When the network loads the campaign for a specific placement
     * 2) When the network resolves the media data for a specific placement
     */
    fun captureEvent(
        eventCategory: Enum<*>,
        eventId: Enum<*>,
        args: Array<out Any?>?
    ) {
        // Events are matched by enum name only, so any category or id other than REQUEST/COMPLETE,
        // or null args, is ignored.
        if (
            eventCategory.name == "REQUEST" &&
            eventId.name == "COMPLETE" &&
            args != null
        ) {
            // Each argument is handled on its own; runCatching absorbs a failed String cast or
            // JSON error so later arguments are still processed.
            args.forEach { data ->
                runCatching {
                    val rawData = data as String

                    // Substring filter before parsing: a payload without a "media": key is skipped
                    // whole, including its "placementsV2" part.
                    rawData.takeIf { it.contains("\"media\":") }
                        ?.let(::JSONObject)
                        ?.let { dataJson ->
                            // 1) Process response from loading campaign for a specific placement
                            dataJson.optJSONObject("placementsV2")?.let { placementsV2 ->
                                placementsMedia.clear()
                                // Clearing first means a placement missing from the newest
                                // response loses its old media list.
                                for (key in placementsV2.keys()) {
                                    placementsMedia[key] =
                                        placementsV2.getString(key).parseMediaIds()
                                }
                            }

                            // 2) Process response from resolving media data for a specific placement
                            dataJson.optJSONObject("media")?.let { media ->
                                for (key in media.keys()) {
                                    // The media id, not a placement id, is the storage key; the
                                    // placement link comes only from placementsMedia.
                                    storeMetadataForInstance(
                                        adType = Constants.AdType.UNKNOWN, // We don't have this information at this point
                                        mediaId = key,
                                        content = media.getJSONObject(key).toString()
                                    )
                                }
                            }
                        }
                }
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun clear() {
        placementsMedia.clear()
        metadata.clear()
        pendingCallbacks.clear()
    }

    @Throws(JSONException::class)
    override fun getMetadataForInstanceInternal(
        adType: Constants.AdType,
        instanceId: String,
        callback: MetadataStore.MetadataCallback
    ) {
        // Each media id's metadata is removed as it is added, so delivery is one-shot: with ids
        // [a, b] and only a stored, the result is {"media":[a's JSON]}, and a repeat request gets
        // {"media":[]}. The entries are put as strings, not nested objects.
        placementsMedia[instanceId]?.let { mediaIds ->
            val mediaArray = JSONArray()
            mediaIds.forEach { mediaId ->
                metadata.remove(mediaId)?.let { attachmentData ->
                    mediaArray.put(attachmentData)
                }
            }
            val placementData = JSONObject().put("media", mediaArray)
            // Success is reported even when no media id had stored metadata.
            callback.onSuccess(MetadataReport(adapters = null, content = placementData.toString()))
            return
        }
        pendingCallbacks[instanceId] = callback
        callback.onError(MissingMetadataException.adNotInterceptedException)
    }

    override fun storeMetadataForInstance(adType: Constants.AdType, mediaId: String, content: String?) {
        // The format check runs on every store, so media captured while all formats are off is
        // dropped, not kept.
        if (allAdFormatsAreDisabled()) return
        // Null or empty content is ignored; a repeated media id overwrites the earlier content.
        if (!content.isNullOrEmpty()) {
            val message =
                "UnityAdsInterceptor - Storing metadata for media id [$mediaId]"
            if (DebugConfig.isDebug) Log.v("Snoopy", message)
            metadata[mediaId] = content
        }
    }
}
