package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The impressions and clicks of one in-house ad not yet reported. */
@Serializable
@Keep
data class CountSnapshot(
    @SerialName("a") val id: String,
    @SerialName("b") val primaryCount: Int,
    @SerialName("c") val secondaryCount: Int
)
