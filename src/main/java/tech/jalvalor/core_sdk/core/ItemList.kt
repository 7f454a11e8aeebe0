/*
 * Wraps a list of ItemData records under key "a"; the default list is synchronized for each
 * individual call.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections.synchronizedList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
internal data class ItemList(@SerialName("a") val items: MutableList<ItemData> = synchronizedList(mutableListOf())) {
    internal companion object
}
