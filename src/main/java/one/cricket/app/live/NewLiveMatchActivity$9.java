/*
 * Receives per-target start and end callbacks from the spotlight library for CustomTarget targets
 * and writes one log line for each under the "Simple" tag, changing no state.
 */
package one.cricket.app.live;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.target.CustomTarget;

import one.cricket.app.utils.Log;

/**
 * Only logs: onStarted() writes "started" and onEnded() writes "ended".
 */
class NewLiveMatchActivity$9 implements OnTargetStateChangedListener<CustomTarget> {
    @Override
    public void onEnded(CustomTarget m) {
        Log.error("Simple", "ended");
    }

    @Override
    public void onStarted(CustomTarget m) {
        Log.error("Simple", "started");
    }
}
