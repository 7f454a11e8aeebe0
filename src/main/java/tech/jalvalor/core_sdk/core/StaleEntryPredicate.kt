package tech.jalvalor.core_sdk.core

import java.util.concurrent.TimeUnit

// Entries are keyed by a millisecond timestamp; anything at least five minutes old is stale
internal object StaleEntryPredicate : (Map.Entry<*, *>) -> Boolean {
    /**
     * Keys must be numeric strings. E.g. now 1,000,000 gives cutoff 700,000, so key "700000" is
     * stale.
     */
    override fun invoke(entry: Map.Entry<*, *>): Boolean =
        System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5L) >=
                (entry.key as String).toLong()
}
