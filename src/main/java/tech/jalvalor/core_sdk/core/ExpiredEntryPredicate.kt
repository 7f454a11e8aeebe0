package tech.jalvalor.core_sdk.core

import java.util.concurrent.TimeUnit

// Matches entries whose timestamp key is at least five minutes old
internal object ExpiredEntryPredicate : (Map.Entry<*, *>) -> Boolean {
    override fun invoke(entry: Map.Entry<*, *>): Boolean {
        val expiry =
            System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5L)
        // Keys must be decimal millisecond timestamps; a non-numeric key throws
        // NumberFormatException.
        return (entry.key as String).toLong() <= expiry
    }
}
