package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized as "a"/"b". The default list is synchronized, but iterating it still needs a lock on
 * the list.
 */
@Keep
@Serializable
data class EventBatch(
    @SerialName("a")
    var timestamp: Long = System.currentTimeMillis(),
    @SerialName("b")
    var items: MutableList<EventRecord> = Collections.synchronizedList(mutableListOf()),
)
