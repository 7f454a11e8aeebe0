package tech.jalvalor.core_sdk.core

import java.util.Collections

/**
 * Thread-safe tracker for ad request IDs that have already been returned.
 *
 * Expired entries are removed before each lookup.
 */
internal object AdReturnedTracker {
    // Synchronized map of ad request IDs that have been returned
    internal val adReturnedIdMap= Collections.synchronizedMap(mutableMapOf<String, Boolean>())

    /**
     * Marks an ad as returned and checks if it was already marked.
     *
     * @param adRequestId The unique identifier for the ad request
     * @return true if the ad was already marked as returned, false if it's new
     */
    fun markAdReturned(adRequestId: String): Boolean{
        // Any error in here returns false, so a failed check treats the ID as new.
        return try {
            // Synchronized block to ensure thread-safe access to adReturnedIdMap
            synchronized(adReturnedIdMap) {
                // Clean up expired entries before checking/adding new ones
                runCatching {
                    // If cleanup fails, it is logged and the lookup and insert below still run.
                    adReturnedIdMap.entries.removeAll(ExpiredEntryPredicate)
                }.onFailure {
                    ErrorReporter.logErrorWithDefaults(
                        it.stackTraceToString(),
                        "IS_AD_RETURNED_EXCEPTION"
                    )

                }

                // Check if this ad request ID was already processed
                val value = adReturnedIdMap.containsKey(adRequestId)

                // If not already present, record the ad request ID
                if(!value){
                    // The lookup and insert share one lock, so among concurrent callers with the
                    // same ID only one gets false.
                    adReturnedIdMap[adRequestId] = true
                }

                // Return true if ad was already marked, false if it's new
                value
            }
        } catch (e: Throwable) {
            // Log any unexpected errors during ad return tracking
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "IS_AD_RETURNED_OUTSIDE_EXCEPTION"
            )

            // Return false on any tracking error
            false
        }
    }

    /**
     * Checks whether an ad request ID has already been marked as returned.
     *
     * @param adRequestId The unique identifier for the ad request to check
     * @return true if the ad was already marked as returned, false otherwise
     */
    fun isAdReturned(adRequestId: String): Boolean {
        // Errors return false, which looks the same as an ID that was never marked.
        return try {
            // Synchronized block to ensure thread-safe access to adReturnedIdMap
            synchronized(adReturnedIdMap) {
                // Clean up expired entries before checking
                runCatching {
                    // Keys are parsed as millisecond timestamps, and those at least five minutes
                    // old are removed. A key that is not a number throws; this is logged and the
                    // lookup still runs.
                    adReturnedIdMap.entries.removeAll(StaleEntryFilter)

                }.onFailure {
                    ErrorReporter.logErrorWithDefaults(
                        it.stackTraceToString(),
                        "IS_AD_RETURNED_NEW_EXCEPTION"
                    )

                }
                // Return whether the ad request ID is currently in the tracking map
                adReturnedIdMap.containsKey(adRequestId)
            }
        } catch (e: Throwable) {
            // Log any unexpected errors during ad return status check
            ErrorReporter.logErrorWithDefaults(
                e.stackTraceToString(),
                "IS_AD_RETURNED_NEW_OUTSIDE_EXCEPTION"
            )

            // Return false on any tracking error
            false
        }
    }

}
