/*
 * Holds metadata per ad type and instance until the first request for that pair, then hands it
 * over once. capture parses a type name and stores the string, and getMetadataForInstanceInternal
 * removes the entry and reports it. Both paths share one mutable map held by the singleton.
 */
package com.fyber.fairbid.adtransparency.interceptors.pangle

import android.util.Log
import com.fyber.fairbid.DebugConfig
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.Network

object PangleInterceptor: AbstractInterceptor() {

    /**
     * Keyed by (adType, instanceId); a second store for the same key overwrites the first, so only
     * the latest metadata is reported.
     */
    private val pendingMetadata = mutableMapOf<Pair<AdType, String>, String>()
    private val networkName = Network.PANGLE.canonicalName

    override fun storeMetadataForInstance(
        adType: AdType,
        instanceId: String,
        metadata: String?
    ) {
        // Null metadata leaves any earlier entry for the key untouched.
        metadata?.let {
            pendingMetadata[Pair(adType, instanceId)] = it
        }

    }

    override fun getMetadataForInstanceInternal(
        adType: AdType,
        instanceId: String,
        callback: MetadataStore.MetadataCallback
    ) {
        val pendingEntry = Pair(adType, instanceId)
        // remove makes delivery one-shot: a second request for the same pair gets the
        // not-intercepted error.
        val metadata = pendingMetadata.remove(pendingEntry)
        if (metadata != null) {
            callback.onSuccess(MetadataReport(null, metadata))
        } else {
            callback.onError(MissingMetadataException.getAdNotInterceptedException())
        }
    }

    override val network: String = networkName

    // stores metadata for an ad type given by name; failures are only logged
    fun capture(instanceId: String, adTypeString: String, metadata: String?) {
      kotlin.runCatching {
          // Upper-casing lets a name that differs from a constant only in case still match. An
          // unknown name makes valueOf throw IllegalArgumentException, which runCatching turns
          // into a logged failure with nothing stored.
          adTypeString
              .uppercase()
              .let(AdType::valueOf)
              .let {adType ->
                  storeMetadataForInstance(adType, instanceId, metadata)
              }
      }.onFailure {
          if (DebugConfig.isDebug) {
            Log.d("Snoopy", "PangleInterceptor - error while storing the metadata for [$adTypeString $instanceId] - ${it.message} ")
          }
      }
    }
}
