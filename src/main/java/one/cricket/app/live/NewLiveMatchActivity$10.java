package one.cricket.app.live;

import android.content.SharedPreferences;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.takusemba.spotlight.OnSpotlightStateChangedListener;

import one.cricket.app.R;
import one.cricket.app.utils.Log;

/**
 * All fields must be set before the spotlight starts. onStarted() runs three staggered slide-in
 * animations. onEnded() stores "tutorial2", cancels the image animators and clears the activity's
 * tutorialShown.
 */
class NewLiveMatchActivity$10 implements OnSpotlightStateChangedListener {
    ImageView firstImage;
    ImageView secondImage;
    ImageView thirdImage;
    SharedPreferences prefs;
    NewLiveMatchActivity activity;
    @Override
    public void onStarted() {
        Log.error("Spotlight", "started");
        firstImage.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_bottom));
        secondImage.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_bottom_2));
        thirdImage.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_bottom_3));
    }

    @Override
    public void onEnded() {
        Log.error("Spotlight", "ended");
        prefs.edit().putBoolean("tutorial2", true).apply();
        firstImage.animate().cancel();
        secondImage.animate().cancel();
        thirdImage.animate().cancel();
        NewLiveMatchActivity.setTutorialShown(activity,false);
    }
}
