/*
 * Handles the start and end of a whole spotlight tutorial. The start is only logged. The end
 * stores "dynamic_series_on_board_tutorial" as true in the preferences given at construction, then
 * passes false for the fragment to its tutorial-shown setter.
 */
package one.cricket.app.dynamic;

import android.content.SharedPreferences;

import com.takusemba.spotlight.OnSpotlightStateChangedListener;

import one.cricket.app.utils.Log;

class DynamicSeriesNewFragment$15 implements OnSpotlightStateChangedListener {
    final DynamicSeriesNewFragment fragment;
    final SharedPreferences preferences;

    DynamicSeriesNewFragment$15(DynamicSeriesNewFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override // com.takusemba.spotlight.OnSpotlightStateChangedListener
    public void onStarted() {
        Log.error("Spotlight", "started");
    }

    @Override // com.takusemba.spotlight.OnSpotlightStateChangedListener
    public void onEnded() {
        Log.error("Spotlight", "ended");
        // apply() writes in the background, so ending the tutorial does not wait on storage.
        this.preferences.edit().putBoolean("dynamic_series_on_board_tutorial", true).apply();
        DynamicSeriesNewFragment.setTutorialShown(this.fragment, false);
    }
}
