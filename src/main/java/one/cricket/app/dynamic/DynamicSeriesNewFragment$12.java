/*
 * Logs, at error level under the "Simple" tag, when each spotlight target starts and when it ends.
 * It holds no state and touches no views.
 */
package one.cricket.app.dynamic;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.target.CustomTarget;

import one.cricket.app.utils.Log;

class DynamicSeriesNewFragment$12 implements OnTargetStateChangedListener<CustomTarget> {
    @Override // com.takusemba.spotlight.OnTargetStateChangedListener
    public void onEnded(CustomTarget customTarget) {
        Log.error("Simple", "ended");
    }

    @Override // com.takusemba.spotlight.OnTargetStateChangedListener
    public void onStarted(CustomTarget customTarget) {
        Log.error("Simple", "started");
    }
}
