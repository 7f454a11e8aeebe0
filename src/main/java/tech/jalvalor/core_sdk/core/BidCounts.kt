package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request, loaded and impression counts. */
@Serializable
@Keep
data class BidCounts(
    @SerialName("a") var requests: Long = 0L,
    @SerialName("b") var loaded: Long = 0L,
    @SerialName("c") var impressions: Long = 0L,
    @SerialName("d") var clicked: Long = 0L,
    @SerialName("e") var failed: Long = 0L
) {
    // The same fields under their one-letter names.
    val a get() = requests
    val b get() = loaded
    val c get() = impressions
    val shown get() = impressions
}
