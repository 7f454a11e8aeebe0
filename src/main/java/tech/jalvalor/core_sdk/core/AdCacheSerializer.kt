/*
 * Serializable batch pairing a Long with a list of ItemData entries; fields missing on decode
 * default to zero and an empty list.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tech.jalvalor.core_sdk.core.h5")
internal data class EventBatch(
    val a: Long = 0L,
    val b: List<ItemData> = emptyList()
)
