package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One SSP's daily statistics within an ad unit, as AdUnitSyncJob uploads them (all values as text). */
@Serializable
@Keep
data class AdUnitRecordFull(
    @SerialName("a") val context: String = "",
    @SerialName("b") val sdkversion: String = "",
    @SerialName("c") val status: String = "",
    @SerialName("d") val sspId: String = "",
    @SerialName("e") val appKey: String = "",
    @SerialName("f") val deviceID: String = "",
    @SerialName("g") val key: String = "",
    @SerialName("h") val timestamp: String = "",
    @SerialName("i") val adType: String = "",
    @SerialName("j") val h1a: String = "",
    @SerialName("k") val h1b: String = "",
    @SerialName("l") val h1c: String = "",
    @SerialName("m") val h1d: String = "",
    @SerialName("n") val h2a: String = "",
    @SerialName("o") val h2b: String = "",
    @SerialName("p") val h2c: String = "",
    @SerialName("q") val h2d: String = "",
    @SerialName("r") val h3a: String = "",
    @SerialName("s") val h3b: String = "",
    @SerialName("t") val h3c: String = "",
    @SerialName("u") val h4a: String = "",
    @SerialName("v") val h4b: String = "",
    @SerialName("w") val h4c: String = "",
    @SerialName("x") val h5a: String = "",
    @SerialName("y") val h5b: String = ""
)
