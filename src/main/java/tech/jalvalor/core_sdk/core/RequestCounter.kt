package tech.jalvalor.core_sdk.core

import java.util.Collections

/** Finished SSP slots per ad request id, counted until a waterfall step is complete. */
internal object RequestCounter {
    private val counts: MutableMap<String, Int> = Collections.synchronizedMap(mutableMapOf<String, Int>())

    fun increment(adRequestId: String) {
        synchronized(counts) { counts[adRequestId] = (counts[adRequestId] ?: 0) + 1 }
    }

    fun count(adRequestId: String): Int = counts[adRequestId] ?: 0

    fun reset(adRequestId: String) {
        counts.remove(adRequestId)
    }
}
