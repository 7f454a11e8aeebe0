/*
 * Gets an ODT id through a shared IgniteManager and reports it to registered listeners. On API
 * level M and above, initialize creates the manager if needed. If no id exists yet, it starts
 * authentication; if one already exists, it notifies the listeners. Below API level M, initialize
 * reports DEVICE_OS_NOT_SUPPORTED instead. Every delivery is posted to the main looper and reads
 * the listener list when it runs, so a listener added right after initialize still gets the
 * pending notification.
 */
package com.fyber.fairbid

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.digitalturbine.ignite.authenticator.IgniteManager
import java.util.concurrent.atomic.AtomicReference

internal class RealOdtRetriever : DtidProviderApi {

    private var igniteManager: IgniteManager? = null

    private val osUtils: OsUtils = OsUtils
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * called initialize.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val igniteManagerFactory: IgniteManagerFactory = IgniteManagerFactory
    private val logger: DebugLog = ConsoleDebugLog
    private val authListener = IgniteAuthenticationEventListener(this)
    /**
     * Each change stores a new immutable list, so a delivery in progress iterates a snapshot that
     * later changes cannot alter.
     */
    private val listeners: AtomicReference<List<OdtIdListener>> = AtomicReference(emptyList())

    override fun initialize(context: Context) {
        if (osUtils.apiLevel() >= Build.VERSION_CODES.M) {
            if (igniteManager == null) {
                    igniteManager = getIgniteManager(context)
            }
            // An empty result means either there is no manager yet or the manager has no id, and
            // in both cases authentication is started.
            if (getOdt().isEmpty()) {
                igniteManager?.let {
                    authListener.logDebug("(calling) mIgniteManager.authenticate()")
                    it.authenticate()
                }
            } else {
                notifyOdtListeners()
            }
        } else {
            notifyError(OdtError.DEVICE_OS_NOT_SUPPORTED)
        }
    }

    override fun getOdt(): String {
        // Returns an empty string when there is no manager or the manager returns null.
        return igniteManager?.getOdt() ?: ""
    }

    override fun addListener(listener: OdtIdListener) {
        val list = listeners.get()
        // Duplicates are kept, so a listener added twice is notified twice.
        listeners.set(list + listener)
    }

    override fun removeListener(listener: OdtIdListener) {
        val list = listeners.get()
        // Removes only the first occurrence of the listener.
        listeners.set(list - listener)
    }

    private fun notifyOdtListeners() {
        postToListeners { deliverOdt(it) }
    }

    private fun deliverOdt(listener: OdtIdListener) {
        listener.onOdtIdReceived(getOdt())
    }

    private fun notifyError(error: OdtError) {
        postToListeners { deliverError(error, it) }
    }

    private fun deliverError(error: OdtError, listener: OdtIdListener) {
        listener.onOdtIdError(error)
    }

    private fun postToListeners(function: (OdtIdListener) -> Unit) {
        handler.post {
            invokeListeners(function)
        }
    }

    private fun invokeListeners(function: (OdtIdListener) -> Unit) {
        // The id is logged only when it is non-empty and the console debug log is enabled.
        getOdt().takeIf { it.isNotEmpty() }?.let {
            val message = "One DT ID is available: $it"
            val debugLog = logger as ConsoleDebugLog
            if (debugLog.isEnabled) {
                Log.d("RealOdtRetriever", message)
            }
        }
        listeners.get().forEach(function)
    }

    // Shared IgniteManager, created once under the factory's lock
    private fun getIgniteManager(context: Context): IgniteManager? {
        // This first check skips the lock once an instance exists. The second check inside the
        // lock stops a thread that waited on the lock from creating a second instance.
        var manager = IgniteManagerFactory.instance
        if (manager == null) {
            synchronized(igniteManagerFactory) {
                manager = IgniteManagerFactory.instance
                if (manager == null) {
                    manager = IgniteManagerFactory.create(context, authListener)
                    IgniteManagerFactory.instance = manager
                }
            }
        }
        return manager
    }

}
