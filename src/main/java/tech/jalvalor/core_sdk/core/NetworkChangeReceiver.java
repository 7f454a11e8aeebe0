/*
 * Broadcast receiver that holds a NetworkMonitor. Every broadcast it receives, whatever its
 * context or intent, calls NetworkMonitor.stopMonitoring on that monitor.
 */
package tech.jalvalor.core_sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    public final NetworkMonitor monitor;

    public NetworkChangeReceiver(NetworkMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkMonitor.stopMonitoring(monitor);
    }
}
