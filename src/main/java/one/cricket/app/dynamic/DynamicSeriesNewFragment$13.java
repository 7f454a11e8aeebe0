/*
 * Animates the arrow hints while a full spotlight tutorial runs. On start, each of three arrow
 * views plays an animation taken from the fragment's static getters. On end, "tutorial1" is stored
 * as true, each arrow's view animator is cancelled, and false is passed for the fragment to its
 * tutorial-shown setter. All five fields must be set before the spotlight starts, because both
 * callbacks read them.
 */
package one.cricket.app.dynamic;

import android.content.SharedPreferences;
import android.widget.ImageView;

import com.takusemba.spotlight.OnSpotlightStateChangedListener;

import one.cricket.app.utils.Log;

class DynamicSeriesNewFragment$13 implements OnSpotlightStateChangedListener {
    DynamicSeriesNewFragment fragment;
    SharedPreferences prefs;
    ImageView arrowOne;
    ImageView arrowTwo;
    ImageView arrowThree;
    @Override // com.takusemba.spotlight.OnSpotlightStateChangedListener
    public void onStarted() {
        Log.error("Spotlight", "started");
        arrowOne.startAnimation(DynamicSeriesNewFragment.getArrowOneAnimation(this.fragment));
        arrowTwo.startAnimation(DynamicSeriesNewFragment.getArrowTwoAnimation(this.fragment));
        arrowThree.startAnimation(DynamicSeriesNewFragment.getArrowThreeAnimation(this.fragment));
    }

    @Override // com.takusemba.spotlight.OnSpotlightStateChangedListener
    public void onEnded() {
        Log.error("Spotlight", "ended");
        // apply() saves in the background, so ending the tutorial does not wait on storage.
        this.prefs.edit().putBoolean("tutorial1", true).apply();
        this.arrowOne.animate().cancel();
        this.arrowTwo.animate().cancel();
        this.arrowThree.animate().cancel();
        DynamicSeriesNewFragment.setTutorialShown(this.fragment, false);
    }
}
