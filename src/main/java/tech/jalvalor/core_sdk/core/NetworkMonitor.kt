/*
 * Runs a callback once the device has connectivity. It runs at once if the network is already
 * available when the monitor is built; otherwise a listener is registered first. From API level N
 * the listener is a network callback that requires the INTERNET capability, and on older releases
 * it is a broadcast receiver for connectivity changes. Both listeners are built with a reference
 * to this monitor. stopMonitoring removes the listener that matches the running API level and then
 * invokes the callback.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

/**
 * Invokes [callback] right away when the network is available; otherwise
 * watches connectivity changes until it becomes available.
 */
class NetworkMonitor(
    private val context: Context,
    private val callback: () -> Unit
) {

    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback = NetworkAvailabilityCallback(this)
    private val networkReceiver = NetworkChangeReceiver(this)

    /**
     * Construction has side effects, so the callback may run on the constructing thread before the
     * caller has the monitor reference.
     */
    init {
        if (NetworkUtils.isNetworkAvailable(context)) {
            callback()
        } else {
            startMonitoring()
        }
    }

    fun startMonitoring() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val networkRequest = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
            } else {
                context.registerReceiver(
                    networkReceiver,
                    IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                )
            }
        } catch (e: Throwable) {
            // A failure to register is logged and not rethrown, so in that case the callback may
            // never run.
            ErrorReporter.logErrorWithDefaults(
                logMessage = e.stackTraceToString(),
                path = "startMonitoring_EXCEPTION"
            )
        }
    }

    companion object {
        @JvmStatic
        fun stopMonitoring(networkMonitor: NetworkMonitor) {

            // If the network is unavailable, this call does nothing: the listener stays registered
            // and the callback does not run.
            if (NetworkUtils.isNetworkAvailable(context = networkMonitor.context)) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        networkMonitor.connectivityManager.unregisterNetworkCallback(networkMonitor.networkCallback)
                    } else {
                        networkMonitor.context.unregisterReceiver(networkMonitor.networkReceiver)
                    }
                } catch (e: Throwable) {
                    ErrorReporter.logErrorWithDefaults(
                        logMessage = e.stackTraceToString(),
                        path = "stopMonitoring_EXCEPTION"
                    )
                }
                // This runs even when unregistering threw, because that exception is caught and
                // logged above.
                networkMonitor.callback()
            }
        }
    }


}
