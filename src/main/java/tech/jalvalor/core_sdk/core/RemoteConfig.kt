package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * The SDK configuration: the ad units (b) and the settings the server sends with them, plus the keys and
 * switches the SDK reads. Stored as JSON in the data store; the one-letter names are the short names other
 * files read the same fields under.
 */
@Serializable
@Keep
data class RemoteConfig(
    val ids: List<String> = emptyList(),
    val idSuspensionTimeout: Long = 0L,
    val useDefaultDsrs: Boolean = false,
    val dspMutedAdSourceTimeout: Long = 0L,
    val isBannerRefreshActive: Boolean = false,
    val geeBidderFilteringEnabled: Boolean = false,
    val normalFillPercentage: Double = 0.0,
    val arl: Int = 0,
    val erl: String = "0",
    val suspensionDay: Int = -1,
    val suspendedUntilHour: Int = -1,
    val blockPubmaticGam: Boolean = false,
    val tcfVersion: Int = 0,
    val privacyHelperEnabled: Boolean = false,
    val auctionTechList: String = "",
    val droppedImpressionList: String = "",
    val aftOption: String = "",
    val use: Int = 0,
    val mma: Double = 0.0,
    val google: Boolean = false,
    val sip: String = "",
    val booMillionMultiplier: Int = 0,
    val b: List<AdUnitInfo> = emptyList(),
    val fbvr: Boolean = false,
    val safeMode: Boolean = false,
    val areApiLogsEnabled: Boolean = false,
    val appKey: String = "",
    val appSecret: String = "",
    val classPath: String = "",
    val cacheDuration: Long = 0L,
    val crashReporting: Boolean = false,
    val threshold: Double = 0.0,
    val limit: Int = 0,
    val urlReloadThreshold: Int = 0,
    val normalBannerCall: Boolean = false,
    val enabled: Boolean = false,
    val reportEcpm: Boolean = false,
    val lastFetchTime: Long = 0L,
    val showAdAttribution: Boolean = false,
    val priceFloorEnabled: Boolean = false,
    val enableSspAttribution: Boolean = false,
    val effectiveBidEnabled: Boolean = false,
    val ecpmEnabled: Boolean = false,
    val defaultAdRatio: Double = 0.0,
    val cacheEnabled: Boolean = false,
    val attributionEnabled: Boolean = false
) {
    /** The ad units of this config. */
    val adUnits: List<AdUnitInfo> get() = b

    /** The SSP names this config enables. */
    val sspNames: List<String> get() = ids
    val enabledSsps: List<String> get() = ids
    val sspList: List<String> get() = ids

    val a: Boolean get() = useDefaultDsrs
    val c: Long get() = idSuspensionTimeout
    val d: List<String> get() = ids
    val e: Long get() = dspMutedAdSourceTimeout
    val f: Boolean get() = isBannerRefreshActive
    val g: Boolean get() = geeBidderFilteringEnabled
    val h: Double get() = normalFillPercentage
    val i: Int get() = arl
    val j: String get() = erl
    val k: Int get() = suspensionDay
    val l: Int get() = suspendedUntilHour
    val m: Boolean get() = blockPubmaticGam
    val n: Int get() = tcfVersion
    val o: Boolean get() = privacyHelperEnabled
    val p: String get() = auctionTechList
    val r: String get() = droppedImpressionList
    val s: String get() = aftOption
    val t: Int get() = use
    val u: Double get() = mma
    val w: Boolean get() = google
    val x: String get() = sip
    val y: Int get() = booMillionMultiplier
    val z: Boolean get() = fbvr
    val aa: Boolean get() = safeMode
    val ab: Boolean get() = areApiLogsEnabled
}
