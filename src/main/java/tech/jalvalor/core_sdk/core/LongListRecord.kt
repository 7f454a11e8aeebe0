/*
 * Pairs a name with a list of Long ids for kotlinx serialization, and ItemList2 holds these
 * records.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data class equality and hashCode include the mutable ids list, so changing its contents changes
 * the record's hash.
 */
@Serializable
@SerialName("tech.jalvalor.core_sdk.core.f2")
@Keep
data class LongListRecord(
  @SerialName("a") val name: String,
  @SerialName("b") val ids: MutableList<Long> = Collections.synchronizedList(mutableListOf())
)
