/*
 * Reacts to a spotlight tutorial's start and end: on start it plays one animation on each of three
 * icons, and on end it stores the "tutorial2" flag, cancels the icons' view animators and passes
 * false to the activity's setTutorialShown.
 */
package one.cricket.app.live;

import android.content.SharedPreferences;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.takusemba.spotlight.OnSpotlightStateChangedListener;

import one.cricket.app.R;
import one.cricket.app.utils.Log;

// Handles spotlight state changes
class NewLiveMatchActivity$11 implements OnSpotlightStateChangedListener {
    /**
     * All five fields must be set before the spotlight starts, since neither callback checks them
     * for null.
     */
    ImageView iconOne;
    ImageView iconTwo;
    ImageView iconThree;
    SharedPreferences preferences;
    NewLiveMatchActivity activity;

    @Override
    public void onStarted() {

        Log.error("Spotlight", "started");
        // Start animations when spotlight begins
        iconOne.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.force_out_top));
        iconTwo.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.force_out_bottom));
        iconThree.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.move));
    }

    @Override
    public void onEnded() {
        Log.error("Spotlight", "ended");
        // Mark tutorial as seen when spotlight ends
        preferences.edit().putBoolean("tutorial2", true).apply();
        iconOne.animate().cancel();
        iconTwo.animate().cancel();
        iconThree.animate().cancel();
        NewLiveMatchActivity.setTutorialShown(activity, false);
    }
}
