/*
 * Serializable ad unit holding a label, a synchronized list of entries and an enabled flag, stored
 * under serial names a, b and c.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class AdUnit(
    @SerialName("a") val label: String = "",
    @SerialName("b") val items: MutableList<AdEntry> = Collections.synchronizedList(mutableListOf()),
    @SerialName("c") var enabled: Boolean = false
)
