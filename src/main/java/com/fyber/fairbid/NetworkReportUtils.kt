/*
 * Turns network adapters into report entries and converts nested maps into JSON.
 * createNetworkInfos looks up each adapter's connection status by marketing name and asks
 * AdTransparencyHolder which of three formats have metadata and screenshots. It converts
 * capability sets to short codes through adTypeToReportCode. Both report shapes get the same
 * fields, and the full shape also says whether the adapter has started. mapToJson and toJsonValue
 * call each other to walk nested maps and collections.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.http.FairBidHttpUtils
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import org.json.JSONArray
import org.json.JSONObject
import java.util.EnumSet

/**
 * Holds helper methods for building the network lists reported by FairBid.
 */
internal object NetworkReportUtils {

    /**
     * Create network infos for the given adapters.
     * @param networksList adapters to report
     * @param adapterStatusRepository provides the status of each adapter
     * @param placements whether to create [ReportNetworkInfo] items, which also tell whether the adapter
     * has started, instead of [ReportNetworkInfoLite] items
     * @return list containing [ReportNetworkInfo] or [ReportNetworkInfoLite] items; adapters without
     * a status are left out.
     */
    fun createNetworkInfos(
        networksList: List<NetworkAdapter>?,
        adapterStatusRepository: AdapterStatusProvider,
        placements: Boolean
    ): List<Any> {
        // A null list gives an empty result instead of an error.
        networksList ?: return listOf()
        // Computed once per call and shared by every entry, because it does not depend on the
        // adapter.
        val cleartextPermitted = FairBidHttpUtils.isCleartextPermitted("127.0.0.1")
        return networksList.mapNotNull { network ->
            val connectionInfo = adapterStatusRepository.forName(network.marketingName)
            val familyExistsForPlacement = { placement: AdType ->
                AdTransparencyHolder.instance.metadata.forNetworkAndFormat(
                    network.network, placement
                )
            }

            // Only interstitial, banner and rewarded are probed. Each format with transparency
            // metadata becomes its report code, so metadata for banner and rewarded gives [BAN,
            // RW].
            val availableOnFairBid =
                setOf(AdType.INTERSTITIAL, AdType.BANNER, AdType.REWARDED)
                    .filter(familyExistsForPlacement)
                    .map(NetworkReportUtils::adTypeToReportCode)

            // Same probe against screenshot availability, keeping formats whose lookup value is
            // true.
            val availableScreenshotsOnFairBid =
                setOf(AdType.INTERSTITIAL, AdType.BANNER, AdType.REWARDED)
                    .filter { placement ->
                        AdTransparencyHolder.instance.screenshots.forNetworkAndFormat(network.network, placement)
                            .value
                    }
                    .map(NetworkReportUtils::adTypeToReportCode)

            // Adapters with no status are dropped here, after the transparency lookups have
            // already run.
            val connectionInfoValue = connectionInfo ?: return@mapNotNull null
            // srvc?.not() later gives false for a restricted connection and null otherwise, never
            // true.
            val srvc = if (connectionInfoValue.isRestricted) true else null
            if (placements) {
                // An uninitialized adapter reports false without reading its start future.
                // Otherwise the future's value is read, with false as the fallback through
                // FutureUtils.getOrDefault.
                val adapterStarted =
                    if (network.isInitialized) FutureUtils.getOrDefault(network.adapterStarted, false) else false
                val bidAdTypes =
                    adTypesToReportCodes(network.allAdTypeCapabilities)
                // Only programmatic adapters report auction ad types; all others report null.
                val auctionAdTypes = if (network is ProgrammaticNetworkAdapter) {
                    adTypesToReportCodes(network.allProgrammaticAdTypeCapabilities)
                } else null

                // A version of "?" is reported as "n/a", and the ready flag is the inverse of
                // hasIssues().
                ReportNetworkInfo(
                    bidAdTypes,
                    auctionAdTypes,
                    connectionInfoValue.missingPermissions.isEmpty(),
                    connectionInfoValue.isSdkIntegrated,
                    connectionInfoValue.areActivitiesPresent,
                    connectionInfoValue.areCredentialsPresent,
                    network.canonicalName,
                    !connectionInfoValue.hasIssues(),
                    cleartextPermitted,
                    network.marketingVersionSafely.takeIf { it != "?" } ?: "n/a",
                    adapterStarted,
                    availableOnFairBid,
                    availableScreenshotsOnFairBid,
                    connectionInfoValue.sdkVersion,
                    connectionInfoValue.statusProvider().enabled,
                    srvc?.not()
                )
            } else {
                // Same derivation as the full branch; the lite item only leaves out the started
                // flag.
                val bidAdTypes = adTypesToReportCodes(network.allAdTypeCapabilities)
                val auctionAdTypes =
                    if (network is ProgrammaticNetworkAdapter) {
                        adTypesToReportCodes(network.allProgrammaticAdTypeCapabilities)
                    } else null

                ReportNetworkInfoLite(
                    bidAdTypes,
                    auctionAdTypes,
                    connectionInfoValue.missingPermissions.isEmpty(),
                    connectionInfoValue.isSdkIntegrated,
                    connectionInfoValue.areActivitiesPresent,
                    connectionInfoValue.areCredentialsPresent,
                    network.canonicalName,
                    !connectionInfoValue.hasIssues(),
                    cleartextPermitted,
                    network.marketingVersionSafely.takeIf { it != "?" } ?: "n/a",
                    availableOnFairBid,
                    availableScreenshotsOnFairBid,
                    connectionInfoValue.sdkVersion,
                    connectionInfoValue.statusProvider().enabled,
                    srvc?.not()
                )
            }
        }
    }

    /**
     * Maps the three supported formats to fixed codes and throws IllegalArgumentException for any
     * other type.
     */
    fun adTypeToReportCode(capability: AdType): String {
        return when(capability) {
            AdType.INTERSTITIAL -> "INT"
            AdType.BANNER -> "BAN"
            AdType.REWARDED -> "RW"
            else -> throw IllegalArgumentException(
                "Unsupported ad format to report: $capability"
            )
        }
    }

    /**
     * One unsupported format in a capability set throws through adTypeToReportCode, so a single
     * such adapter aborts the whole createNetworkInfos call.
     */
    private fun adTypesToReportCodes(capabilities: EnumSet<AdType>): ArrayList<String> =
        ArrayList(capabilities.map(NetworkReportUtils::adTypeToReportCode))


    /**
     * Every value goes through toJsonValue, so {"a": [1, {"b": null}]} becomes an object holding
     * an array whose nested object stores JSONObject.NULL under "b".
     */
    internal fun mapToJson(params: Map<String, Any?>): JSONObject {
        val obj = JSONObject()
        params.forEach { (key, value) ->
            obj.put(key, value.toJsonValue())
        }
        return obj
    }

    /**
     * Anything that is not null, a Map or a Collection passes through unchanged, and
     * JSONObject.put accepts or rejects it.
     */
    private fun Any?.toJsonValue(): Any? =
        when (this) {
            // Null becomes JSONObject.NULL so the key stays present; org.json's put removes a key
            // given a plain null.
            null -> JSONObject.NULL
            is Map<*, *> -> {
                // Nested maps are assumed to have String keys, and this cast is not checked at
                // runtime.
                @Suppress("UNCHECKED_CAST")
                mapToJson(this as Map<String, *>)
            }
            is Collection<*> -> {
                // Elements are converted in iteration order, so lists keep their order in the
                // array.
                val jsonArray = JSONArray()
                for (value in this) {
                    jsonArray.put(value.toJsonValue())
                }
                jsonArray
            }
            else -> this
        }
}
