package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One SSP's statistics within an ad unit's daily statistics. */
@Serializable
@Keep
data class AdSettings2(
    @SerialName("a") val sspName: String = "",
    @SerialName("b") val failedTiming: ImageSpec = ImageSpec(),
    @SerialName("c") val loadedTiming: ImageSpec = ImageSpec(),
    @SerialName("d") val requestCounts: BidCounts = BidCounts(),
    @SerialName("e") val inHouseCounts: BidCounts = BidCounts(),
    @SerialName("f") var revenue: Double = 0.0,
    @SerialName("g") var revenueEvents: Long = 0L
) {
    // The same fields under their one-letter names.
    val a get() = sspName
    val b get() = failedTiming
    val c get() = loadedTiming
    val d get() = requestCounts
    val e get() = inHouseCounts
    val f get() = revenue
    val g get() = revenueEvents
    val bidValue get() = revenue
    val fallbackCount get() = revenueEvents
    val counts get() = requestCounts
}
