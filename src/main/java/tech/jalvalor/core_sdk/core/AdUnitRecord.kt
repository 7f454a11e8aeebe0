package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One ad unit's daily statistics as AdUnitSyncJob uploads them (all values as text). */
@Serializable
@Keep
data class AdUnitRecord(
    @SerialName("a") val context: String = "",
    @SerialName("b") val sdkversion: String = "",
    @SerialName("c") val status: String = "",
    @SerialName("d") val sspId: String = "",
    @SerialName("e") val appKey: String = "",
    @SerialName("f") val deviceID: String = "",
    @SerialName("g") val key: String = "",
    @SerialName("h") val timestamp: String = "",
    @SerialName("i") val h1a: String = "",
    @SerialName("j") val h1b: String = "",
    @SerialName("k") val h1c: String = "",
    @SerialName("l") val h1d: String = "",
    @SerialName("m") val h2a: String = "",
    @SerialName("n") val h2b: String = "",
    @SerialName("o") val h2c: String = "",
    @SerialName("p") val h3a: String = "",
    @SerialName("q") val h3b: String = "",
    @SerialName("r") val h3c: String = "",
    @SerialName("s") val h4a: String = "",
    @SerialName("t") val h4b: String = ""
)
