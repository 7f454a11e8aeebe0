package one.cricket.app.dynamic;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.target.CustomTarget;

import one.cricket.app.utils.Log;

/**
 * Spotlight target listener; a and b only log when a target starts and when it ends.
 */
class DynamicSeriesNewFragment$11 implements OnTargetStateChangedListener<CustomTarget> {
    DynamicSeriesNewFragment$11() {
    }

    @Override
    public void a(CustomTarget customTarget) {
        Log.error("Simple", "started");
    }

    @Override
    public void b(CustomTarget customTarget) {
        Log.error("Simple", "ended");
    }
}
