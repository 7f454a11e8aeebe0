package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One ad unit's statistics for one day, with its SSPs' statistics. */
@Serializable
@Keep
data class AdEntry(
    @SerialName("a") val adUnitId: String = "",
    @SerialName("b") val launchTime: ImageSpec = ImageSpec(),
    @SerialName("c") val counts: BidCounts = BidCounts(),
    @SerialName("d") val inHouseCounts: BidCounts = BidCounts(),
    @SerialName("e") var revenue: Double = 0.0,
    @SerialName("f") var revenueEvents: Long = 0L,
    @SerialName("g") val ssps: MutableList<AdSettings2> = Collections.synchronizedList(mutableListOf())
) {
    // The same fields under their one-letter names.
    val a get() = adUnitId
    val b get() = launchTime
    val c get() = counts
    val d get() = inHouseCounts
    val e get() = revenue
    val f get() = revenueEvents
    val g get() = ssps
    val label get() = adUnitId
    val sspSettings get() = ssps
}
