/*
 * Relays lifecycle events to an AppOpenManager, calling its onStart only when the owner reaches
 * ON_START; every other event does nothing.
 */
package one.cricket.app.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager owner;

    AppOpenManager_LifecycleAdapter(AppOpenManager
                                            owner) {
        this.owner = owner;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger globalState) {
        boolean hasLogger = globalState != null;
        // Calls flagged as onAny are skipped because no handler here takes every event.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // Without a logger, onStart always runs; with one, approveCall decides.
            if (!hasLogger || globalState.approveCall("onStart", 1)) {
                this.owner.onStart();
            }
        }
    }
}
