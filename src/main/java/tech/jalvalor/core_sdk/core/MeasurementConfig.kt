package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Measurement settings.
 *
 * Every property is optional and is serialized under a one-letter name.
 */
@Serializable
@Keep
data class MeasurementConfig(

    @SerialName("a")
    val id: String = "",

    @SerialName("b")
    val minVisibleRatio: Double = 0.01,

    @SerialName("c")
    val visibleAreaRatio: Double = 0.2,

    @SerialName("d")
    val durationRatio: Double = 0.5,

    @SerialName("e")
    val enabled: Boolean = false,

    @SerialName("f")
    val label: String = "",

    @SerialName("g")
    val minWidth: Int = -1,

    @SerialName("h")
    val minHeight:Int = -1
) {
    /** The frequency-cap window of this SSP, in seconds (h). */
    val windowSeconds: Int get() = minHeight
}
