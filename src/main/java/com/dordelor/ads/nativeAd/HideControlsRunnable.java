package com.dordelor.ads.nativeAd;

import android.view.View;

import com.dordelor.ads.R;

/**
 * From the third tick on, this cancels the view's current timer and hides k0 and the tint. Earlier
 * ticks do nothing.
 */
class HideControlsRunnable implements Runnable {
    final HideControlsTask task;
    HideControlsRunnable(HideControlsTask task){
        this.task = task;
    }
    @Override
    public void run() {
        if (task.counter[0] >= 3) {
            task.mediaView.timer.cancel();
            task.mediaView.controlsVisible = false;
            if (task.mediaView.mediaLayout != null) {
                task.mediaView.mediaLayout.findViewById(R.id.k0).setVisibility(View.GONE);
                task.mediaView.clearOverlayTint();
            }
        }
    }
}
