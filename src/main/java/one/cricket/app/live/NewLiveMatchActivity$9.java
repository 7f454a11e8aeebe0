package one.cricket.app.live;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.target.CustomTarget;

import one.cricket.app.utils.Log;

/**
 * Only logs: a() writes "started" and b() writes "ended".
 */
class NewLiveMatchActivity$9 implements OnTargetStateChangedListener<CustomTarget> {
    @Override
    public void b(CustomTarget m) {
        Log.error("Simple", "ended");
    }

    @Override
    public void a(CustomTarget m) {
        Log.error("Simple", "started");
    }
}
