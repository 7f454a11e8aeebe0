package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The body of the in-house config request (ServerConfigFetcher). */
@Serializable
@Keep
data class ConfigRequest(
    @SerialName("a") val packageName: String,
    @SerialName("b") val key: String,
    @SerialName("c") val sdkVersion: String,
    @SerialName("d") val adCountList: List<CountSnapshot>
)
