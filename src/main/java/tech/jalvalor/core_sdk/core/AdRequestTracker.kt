/*
 * Deduplicates ad request ids in a process-wide synchronized map. Each call first prunes entries
 * whose key, read as a millisecond timestamp, is at least five minutes old. It then reports
 * whether the id is present, and adds the id if it is not.
 */
package tech.jalvalor.core_sdk.core

import java.util.Collections

private val adRequestedIdMap: MutableMap<String, Boolean> =
    Collections.synchronizedMap(mutableMapOf<String, Boolean>())

// Returns whether the id was already requested; otherwise records it
internal fun checkAndMarkAdRequested(adRequestId: String): Boolean {
    try {
        synchronized(adRequestedIdMap) {
            runCatching {
                adRequestedIdMap.entries.removeAll(ExpiredEntryPredicate)
            }.onFailure {
                ErrorReporter.logErrorWithDefaults(it.stackTraceToString(), "IS_AD_REQUESTED_EXCEPTION")
            }
            val isRequested = adRequestedIdMap.containsKey(adRequestId)
            if (!isRequested) {
                adRequestedIdMap[adRequestId] = true
            }
            return isRequested
        }
    } catch (throwable: Throwable) {
        ErrorReporter.logErrorWithDefaults(throwable.stackTraceToString(), "IS_AD_REQUESTED_OUTSIDE_EXCEPTION")
        // Any failure counts as not yet requested.
        return false
    }

}
