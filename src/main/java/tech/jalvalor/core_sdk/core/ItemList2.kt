/*
 * Holds a serializable list of LongListRecord entries under short serial names, and Keep protects
 * it from shrinking.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The default list is synchronized for single calls, but iterating it still needs a manual lock on
 * the list.
 */
@Serializable
@SerialName("tech.jalvalor.core_sdk.core.f1")
@Keep
data class ItemList2(
    @SerialName("a") val items: MutableList<LongListRecord> = Collections.synchronizedList(mutableListOf())
)
