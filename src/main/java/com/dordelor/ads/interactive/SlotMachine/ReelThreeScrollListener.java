/*
 * Marks the third reel stopped when its scrolling settles, plays the stop sound and hands the
 * shared flags to the activity.
 */
package com.dordelor.ads.interactive.SlotMachine;

import androidx.recyclerview.widget.RecyclerView;

class ReelThreeScrollListener extends RecyclerView.OnScrollListener {

    final ReelStopRunnable runnable;

    ReelThreeScrollListener(ReelStopRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        // State 0 is idle; setting slot 2 before the callbacks keeps later idle reports from
        // repeating sound or callback.
        if (i == 0) {
            boolean[] reelStopped = this.runnable.reelStopped;
            if (!reelStopped[2]) {
                reelStopped[2] = true;
                this.runnable.activity.playReelStopSound();
                ReelStopRunnable stopRunnable = this.runnable;
                stopRunnable.activity.onAllReelsStopped(stopRunnable.reelStopped);
            }
        }
        super.onScrollStateChanged(recyclerView, i);
    }
}
