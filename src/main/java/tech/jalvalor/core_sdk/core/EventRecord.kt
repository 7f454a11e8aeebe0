package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Stored under short SerialName keys. Every field has a default, so absent keys decode as zero or
 * empty.
 */
@Keep
@Serializable
data class EventRecord(
    @SerialName("a")
    val key: String = "",
    @SerialName("d")
    var createdAt: Long = 0L,
    @SerialName("e")
    var score: Double = 0.0,
    @SerialName("f")
    var sizeBytes: Long = 0L,
    @SerialName("g")
    var ratio: Double = 0.0,
    @SerialName("i")
    var weight: Double = 0.0,
    @SerialName("j")
    var label: String = "",
    @SerialName("k")
    var bias: Double = 0.0
) {
    /** The ad unit this record belongs to, and its effective bid. */
    val adUnitId: String get() = key
    val interceptCpm: Double get() = weight

    /** The request the adaptive bid was last adjusted for. */
    var sspKey: String
        get() = label
        set(value) { label = value }
}
