/*
 * Logs, at error level under the "Simple" tag, when each spotlight target starts and when it ends.
 * It changes no state.
 */
package one.cricket.app.dynamic;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.target.CustomTarget;

import one.cricket.app.utils.Log;

class DynamicSeriesNewFragment$14 implements OnTargetStateChangedListener<CustomTarget> {
    /**
     * Set once by the constructor and, being final, never reassigned.
     */
    final DynamicSeriesNewFragment fragment;

    DynamicSeriesNewFragment$14(DynamicSeriesNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.takusemba.spotlight.OnTargetStateChangedListener
    public void onEnded(CustomTarget customTarget) {
        Log.error("Simple", "ended");
    }

    @Override // com.takusemba.spotlight.OnTargetStateChangedListener
    public void onStarted(CustomTarget customTarget) {
        Log.error("Simple", "started");
    }
}
