// Stand-in for the Spotlight library (com.takusemba:spotlight 1.x), which no registry here serves:
// a target that shows a given overlay view.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.view.View;

import com.takusemba.spotlight.OnTargetStateChangedListener;

public class CustomTarget {
    private final View overlay;
    private final OnTargetStateChangedListener<CustomTarget> listener;

    private CustomTarget(View overlay, OnTargetStateChangedListener<CustomTarget> listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    public View getOverlay() {
        return overlay;
    }

    public void started() {
        if (listener != null) listener.onStarted(this);
    }

    public void ended() {
        if (listener != null) listener.onEnded(this);
    }

    public static class Builder {
        private View overlay;
        private OnTargetStateChangedListener<CustomTarget> listener;

        public Builder(Activity activity) {
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setOnTargetStateChangedListener(OnTargetStateChangedListener<CustomTarget> listener) {
            this.listener = listener;
            return this;
        }

        public CustomTarget build() {
            return new CustomTarget(overlay, listener);
        }
    }
}
