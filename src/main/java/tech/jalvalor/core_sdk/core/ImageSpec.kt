package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Timing statistics of one kind of event: total, count, longest and shortest, in ms. */
@Serializable
@Keep
data class ImageSpec(
    @SerialName("a") var totalMs: Long = 0L,
    @SerialName("b") var count: Long = 0L,
    @SerialName("c") var maxMs: Long = 0L,
    @SerialName("d") var minMs: Long = Long.MAX_VALUE
) {
    // The same fields under their one-letter names.
    val a get() = totalMs
    val b get() = count
    val c get() = maxMs
    val d get() = minMs
}
