/*
 * Serializable wrapper for a list of AdUnitPayload entries that is empty when the field is absent.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tech.jalvalor.core_sdk.core.h1")
@Keep
data class ServerData(val a: List<AdUnitPayload> = arrayListOf())
