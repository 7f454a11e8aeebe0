package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each instance gets its own timestamp and source, and its item list is synchronized.
 */
@Serializable
@Keep
data class RequestPayload(
    @SerialName("a") var timestamp: Long = System.currentTimeMillis(),
    @SerialName("b") var items: MutableList<AdUnit> = Collections.synchronizedList(mutableListOf()),
    @SerialName("c") var name: String = "",
    @SerialName("d") val source: String = DefaultConfigs.generateRandomString()
) {
    /** The SDK version that stored these statistics. */
    var c: String
        get() = name
        set(value) { name = value }

    /** When the statistics were last uploaded, and the days they hold. */
    var a: Long
        get() = timestamp
        set(value) { timestamp = value }
    val b: MutableList<AdUnit> get() = items
    val adUnits: MutableList<AdUnit> get() = items

    /** This install's random id. */
    val d: String get() = source
    val uid: String get() = source

    /** The region the SDK runs for (SdkCore.setRegionIfSupported). */
    val region: String get() = ApiCache.currentKey
}
