/*
 * Holds one serializable record of six fields; each field is encoded under a single-letter key
 * rather than its property name.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
internal data class ItemData(
    @SerialName("a") val title: String,
    @SerialName("b") val url: String,
    @SerialName("c") val type: String,
    @SerialName("d") val ratio: Double,
    @SerialName("e") val timestamp: Long,
    @SerialName("f") val payload: String
)
