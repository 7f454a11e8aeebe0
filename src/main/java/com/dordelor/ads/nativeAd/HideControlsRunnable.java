/*
 * Once the shared counter's first slot reaches three, it stops the owner's progress timer and
 * marks the controls hidden; with a controls view present, it also hides one child view and clears
 * the overlay.
 */
package com.dordelor.ads.nativeAd;

import android.view.View;

import com.dordelor.ads.R;

class HideControlsRunnable implements Runnable {
    final HideControlsTask task;
    HideControlsRunnable(HideControlsTask task){
        this.task = task;
    }
    @Override
    public void run() {
        if (task.counter.counter[0] >= 3) {
            task.counter.owner.progressTimer.cancel();
            task.counter.owner.controlsVisible = false;
            // Without a view, the timer and flag changes still apply; only the view work is
            // skipped.
            if (task.counter.owner.controlsView != null) {
                task.counter.owner.controlsView.findViewById(R.id.k0).setVisibility(View.GONE);
                task.counter.owner.clearOverlay();
            }
        }
    }
}
