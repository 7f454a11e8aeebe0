/*
 * Holds two record lists serialized under keys a and b; neither has a default, so decoding needs
 * both.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ResponseBundle(
    @SerialName("a")
    val entries: List<AdUnitRecord>,
    @SerialName("b")
    val extras: List<AdUnitRecordFull>
)
