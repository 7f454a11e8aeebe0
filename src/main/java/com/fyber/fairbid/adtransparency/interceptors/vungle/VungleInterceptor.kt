/*
 * Builds Vungle ad metadata from loaded ad payloads and matches it with metadata requests keyed by
 * ad type and placement id. processAd turns a payload into a JSON string and hands it to
 * storeMetadataForInstance, which either answers a waiting callback or caches the string.
 * getMetadataForInstanceInternal answers at once from the cache or leaves its callback waiting.
 * Both sides return silently when the ad format is disabled for Vungle.
 */
package com.fyber.fairbid.adtransparency.interceptors.vungle

import android.util.Log
import com.fyber.fairbid.AdTransparencyHolder
import com.fyber.fairbid.DebugConfig
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.Network
import com.vungle.ads.internal.model.AdPayload
import com.vungle.ads.internal.model.Placement
import org.json.JSONException
import org.json.JSONObject

object VungleInterceptor : AbstractInterceptor() {

    override val network: String = Network.VUNGLE.canonicalName

    /**
     * Cache entries are not removed on read, so repeat requests get the same string until a later
     * ad for the same key overwrites it.
     */
    private val metadataCache = mutableMapOf<Pair<Constants.AdType, String>, String>()
    private val markUps = mutableMapOf<String?, String>()
    private val pendingCallbacks = mutableMapOf<Pair<Constants.AdType, String>, MetadataStore.MetadataCallback>()

    override fun getMetadataForInstanceInternal(
        adType: Constants.AdType,
        instanceId: String,
        callback: MetadataStore.MetadataCallback
    ) {
        Logger.debug("VungleInterceptor - getMetadataForInstanceInternal - instanceId: $instanceId,adType: $adType, callback:$callback")

        // When the format is disabled, the callback is never called at all.
        if (!AdTransparencyHolder.instance.metadata.forNetworkAndFormat(Network.VUNGLE, adType)) {
            return
        }

        val metadata = metadataCache[adType to instanceId]
        if (metadata == null) {
            val message =
                "There was no metadata for $instanceId at this time. Waiting for a callback"
            if (DebugConfig.isDebug) Log.i("Snoopy", message)
            // Waiting replaces any earlier callback for the same ad type and placement.
            pendingCallbacks[adType to instanceId] = callback
        } else {
            callback.onSuccess(MetadataReport(adapters = null, content = metadata))
        }
    }

    override fun storeMetadataForInstance(
        adType: Constants.AdType,
        instanceId: String,
        content: String?
    ) {
        Logger.debug(
            "VungleInterceptor - storeMetadataForInstance - instanceId: $instanceId,adType: $adType, content:$content"
        )

        if (!AdTransparencyHolder.instance.metadata.forNetworkAndFormat(Network.VUNGLE, adType)) {
            return
        }

        // Empty or null content still answers a waiting callback, but as an error.
        pendingCallbacks[adType to instanceId]?.apply {
            if (!content.isNullOrEmpty()) {
                onSuccess(MetadataReport(adapters = null, content = content))
            } else {
                onError(MissingMetadataException.adNotInterceptedException)
            }
            // The callback was just found, so removal succeeds and the method returns: content
            // that answers a waiter is not cached, and the next request for that key waits again.
            if (pendingCallbacks.remove(adType to instanceId) != null) return
        }

        // With no waiter, only non-empty content is cached.
        if (!content.isNullOrEmpty()) {
            metadataCache[adType to instanceId] = content
        }
    }

    @Throws(JSONException::class)
    fun processAd(adPayload: AdPayload, placement: Placement) {
        val placementId = adPayload.placementId()
        val adMarkup = markUps[placementId]
        // Anything not rewarded is treated as interstitial; this path never yields a banner type.
        val adType =
            if (placement.isRewardedVideo()) Constants.AdType.REWARDED else Constants.AdType.INTERSTITIAL
        // A null ad unit becomes the text "null" here, which is then stored as "adMarkup".
        val adUnitAsString = adPayload.adUnit().toString()

        Logger.debug("VungleInterceptor - generateMetadata - placementId: ${adPayload.placementId()}, adType: $adType, markUp: $adUnitAsString")

        // org.json leaves out a key whose value is null, so missing ad-unit fields produce no key,
        // and the adType enum is written in its string form.
        val metadata = JSONObject()
            .apply {
                put("advertiserName", adPayload.adUnit()?.advAppId) // the advertiser app ID
                put("adType", adType)
                put("bundleId", adPayload.adUnit()?.adMarketId)
                put("creativeId", adPayload.getCreativeId())
                put("campaignId", adPayload.adUnit()?.id)
                put("instanceId", adPayload.placementId())
                put("advertisementAsString", adPayload.toString())
                put("vmUrl", adPayload.adUnit()?.vmURL)
                put("clickCoordinatesEnabled", adPayload.adUnit()?.clickCoordinatesEnabled)
                put("adLoadOptimizationEnabled", adPayload.adUnit()?.adLoadOptimizationEnabled)
                put("templateHeartbeatCheck", adPayload.adUnit()?.templateHeartbeatCheck)
                adPayload.adUnit()?.adSizeInfo?.toString()?.let { put("adSizeInfo", it) }
                put("adMarkup", adUnitAsString)
            }.toString()

        Logger.debug(
            "VungleInterceptor - processAd - adPayload.adUnit: ${adPayload.adUnit()}, placement: $placement, adMarkUp: $adMarkup"
        )

        // Metadata for a payload without a placement id is built but never stored.
        if (placementId != null) {
            storeMetadataForInstance(adType, placementId, metadata)
        }
    }
}
