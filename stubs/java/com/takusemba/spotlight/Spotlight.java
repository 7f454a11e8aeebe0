// Stand-in for the Spotlight library (com.takusemba:spotlight 1.x), which no registry here serves:
// shows each target's overlay over the activity's content in a full-window layer, one target at a
// time; a touch on the layer (when closed on touch outside) moves to the next target and, after
// the last one, removes the layer.
package com.takusemba.spotlight;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.takusemba.spotlight.target.CustomTarget;

public class Spotlight {
    private final Activity activity;
    private int overlayColor;
    private CustomTarget[] targets = new CustomTarget[0];
    private boolean closedOnTouchedOutside;
    private OnSpotlightStateChangedListener listener;
    private FrameLayout layer;
    private int current = -1;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int color) {
        this.overlayColor = color;
        return this;
    }

    public Spotlight setDuration(long duration) {
        return this;
    }

    public Spotlight setTargets(CustomTarget... targets) {
        this.targets = targets;
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closed) {
        this.closedOnTouchedOutside = closed;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        layer = new FrameLayout(activity);
        layer.setBackgroundResource(overlayColor);
        layer.setOnClickListener(v -> {
            if (closedOnTouchedOutside) next();
        });
        root.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onStarted();
        next();
    }

    private void next() {
        if (current >= 0) {
            layer.removeAllViews();
            targets[current].ended();
        }
        current++;
        if (current < targets.length) {
            if (targets[current].getOverlay() != null) layer.addView(targets[current].getOverlay());
            targets[current].started();
        } else {
            ((ViewGroup) layer.getParent()).removeView(layer);
            if (listener != null) listener.onEnded();
        }
    }
}
