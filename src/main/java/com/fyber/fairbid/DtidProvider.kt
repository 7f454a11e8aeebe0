/*
 * Supplies a dtid driven by debug system properties. requestDtid reads dtid_result and builds a
 * mock response: a random UUID on "success", an empty id with an OdtError for any other value, or
 * null when the property is unset. It posts that response to the main thread after the dtid_delay.
 * The dispatcher stores the result and notifies listeners only when it differs from the stored
 * one. dtid reads the stored id, or an empty string when none is stored.
 */
package com.fyber.fairbid

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

class DtidProvider : DtidProviderApi {
    override val dtid: String
        get() = currentResult?.oDtId ?: ""

    private val propertyReader: SystemPropertyReader
    private val handler = Handler(Looper.getMainLooper())
    private var currentResult: MockResponse? = null
    private val listeners = AtomicReference<List<OdtIdListener>>(listOf())
    private val delayMillis: Long

    init {
        propertyReader = SystemPropertyReader
        val delayMillisString = propertyReader.getDebugProperty("dtid_delay")

        // A missing, non-numeric or negative value becomes 0; for example, "-50" gives 0, so the
        // post has no added delay.
        delayMillis = (delayMillisString?.toLongOrNull() ?: 0L).coerceAtLeast(0)
    }

    override fun addListener(listener: OdtIdListener) {
        // Each change swaps in a new list, so a dispatch already iterating the old list is
        // unaffected.
        listeners.set(listeners.get() + listener)
    }

    override fun removeListener(listener: OdtIdListener) {
        listeners.set(listeners.get() - listener)
    }

    private inner class StateDispatcher(
        private val newResult: MockResponse?
    ) : Runnable {

        override fun run() {
            if (currentResult != newResult) {
                currentResult = newResult
                listeners.get().forEach { it.onDtIdReceived(dtid) }
            }
        }
    }

    override fun requestDtid(context: Context) {
        val result = when (val resultString = propertyReader.getDebugProperty("dtid_result")) {
            "success" -> MockResponse(UUID.randomUUID().toString(), null)
            // When the property is absent, the posted result is null, which clears a previously
            // stored result and notifies listeners with an empty dtid.
            null -> null
            else -> MockResponse(
                "",
                runCatching { OdtError.valueOf(resultString) }.getOrDefault(OdtError.UNKNOWN)
            )
        }
        handler.postDelayed(StateDispatcher(result), delayMillis)
    }

}
