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
) {
    /** The per-ad-unit records, read as records. */
    val records: MutableList<EventRecord> get() = items
    val effectiveBids: MutableList<EventRecord> get() = items

    /** When the records were last reset. */
    val a: Long get() = timestamp
}
