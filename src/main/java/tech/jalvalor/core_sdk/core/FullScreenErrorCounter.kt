/*
 * Tracks an error count per ad request id in a synchronized map. Each method holds the map's own
 * lock, so a read-then-write increment is not interleaved with other callers. Failures are logged
 * and swallowed.
 */
package tech.jalvalor.core_sdk.core

/**
 * Counter for full screen error events
 */
object FullScreenErrorCounter {
    val errorCounterMap = java.util.Collections.synchronizedMap(mutableMapOf<String, Int>())
    
    /**
     * Reading an unknown id inserts a zero entry, so the map keeps that id until removeErrorCount
     * is called; on an exception the result is 0.
     */
    fun getErrorCount(adRequestId: String): Int {
       try {
           return synchronized(errorCounterMap) {
               errorCounterMap.getOrPut(adRequestId) { 0 }
           }
       } catch (e: Throwable) {
           ErrorReporter.logError(e.stackTraceToString(), "GET_FULL_SCREEN_PARALLEL_EXCEPTION")
           return 0
         }
    }
    
    fun incrementErrorCount(adRequestId: String) {
        try {
            synchronized(errorCounterMap) {
                // A missing id starts at 0, so the first increment stores 1.
                val currentCount: Int = errorCounterMap.getOrPut(adRequestId) { 0 }
                errorCounterMap[adRequestId] = currentCount + 1
            }
        } catch (e: Throwable) {
            ErrorReporter.logError(e.stackTraceToString(), "INC_FULL_SCREEN_PARALLEL_EXCEPTION")
        }
    }

    fun removeErrorCount(adRequestId: String) {
        try {
            synchronized(errorCounterMap) {
                errorCounterMap.remove(adRequestId)
            }
        } catch (e: Throwable) {
            ErrorReporter.logError(e.stackTraceToString(), "REMOVE_FULL_SCREEN_PARALLEL_EXCEPTION")
        }
    }
}
