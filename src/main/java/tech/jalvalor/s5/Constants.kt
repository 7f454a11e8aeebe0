package tech.jalvalor.s5

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process-wide state for this module. Only the flags are atomic.
 */
internal object Constants {
    val instance get() = this
    var sdkKey = ""
    var appId = ""
    var config = ""
    val initialized = AtomicBoolean(false)
    val pending = mutableListOf<() -> Unit>()
    val loading = AtomicBoolean(false)
    val started = AtomicBoolean(false)
    val ready = AtomicBoolean(false)
    val reported = AtomicBoolean(false)
    // Loaded app-open and rewarded handlers of MintegralSsp, by request id
    val appOpen = mutableMapOf<String, Any>()
    val rewarded = mutableMapOf<String, Any>()
}
