package tech.jalvalor.core_sdk.core

import java.util.concurrent.TimeUnit

// Matches entries whose key, a millisecond timestamp, is at least five minutes old
internal val StaleEntryFilter: (Map.Entry<*, *>) -> Boolean = { val fiveMinutesAgo = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5)
            val timestamp = it.key as String
            timestamp.toLong() <= fiveMinutesAgo }
