package tech.jalvalor.core_sdk.core

import android.net.ConnectivityManager
import android.net.Network

/**
 * Network monitoring to detect when connectivity is restored.
 */
class NetworkAvailabilityCallback(
    private val owner: NetworkMonitor
) : ConnectivityManager.NetworkCallback() {
    /**
     * Monitoring stops on the first network reported available, whatever its type.
     */
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        NetworkMonitor.stopMonitoring(owner)
    }
}
