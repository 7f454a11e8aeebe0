/*
 * Holds ad unit payloads in a list serialized under key "a", which is synchronized by default, and
 * exposes it through two getter aliases.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class AdItemList(
    @SerialName("a")var items: MutableList<AdUnitPayload> = Collections.synchronizedList(mutableListOf())
) {
    /**
     * Both getters return the items list itself, not a copy, so edits made through either one
     * change items.
     */
    val entries: MutableList<AdUnitPayload> get() = items
    val categories: MutableList<AdUnitPayload> get() = items
}
