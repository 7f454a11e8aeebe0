package one.cricket.app.dynamic;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.target.CustomTarget;

import one.cricket.app.utils.Log;

/**
 * Spotlight target listener; onStarted and onEnded only log when a target starts and when it ends.
 */
class DynamicSeriesNewFragment$11 implements OnTargetStateChangedListener<CustomTarget> {
    DynamicSeriesNewFragment$11() {
    }

    @Override
    public void onStarted(CustomTarget customTarget) {
        Log.error("Simple", "started");
    }

    @Override
    public void onEnded(CustomTarget customTarget) {
        Log.error("Simple", "ended");
    }
}
