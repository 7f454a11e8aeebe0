package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Impressions and clicks of one in-house ad. */
@Serializable
@Keep
data class AdUnitPayload(
    @SerialName("a") val key: String = "",
    @SerialName("b") var impressions: Int = 0,
    @SerialName("c") var clicks: Int = 0
) {
    /** The ad's id, and its impressions and clicks not yet reported. */
    val id: String get() = key
    var primaryCount: Int
        get() = impressions
        set(value) { impressions = value }
    var secondaryCount: Int
        get() = clicks
        set(value) { clicks = value }
}
