/*
 * Starts a spin: attaches one idle listener per reel, then smooth-scrolls each reel to a far
 * position set by its result. The listeners share reelStopped, one slot per reel.
 */
package com.dordelor.ads.interactive.SlotMachine;

import com.dordelor.ads.R;
import androidx.recyclerview.widget.RecyclerView;


class ReelStopRunnable implements Runnable {

    final SlotActivity activity;
    final boolean[] reelStopped;
    final int stopOne;
    final int stopTwo;
    final int stopThree;

    ReelStopRunnable(SlotActivity activity, boolean[] reelStopped, int i, int i2, int i3) {
        this.activity = activity;
        // The array is shared by reference, so listener writes land in the caller's array.
        this.reelStopped = reelStopped;
        this.stopOne = i;
        this.stopTwo = i2;
        this.stopThree = i3;
    }

    /**
     * With 5 symbols and stopOne 2, reel one targets 5*20+3 = 103; reels two and three use 30 and
     * 40 rounds, so they travel further.
     */
    @Override
    public void run() {
        // Attach the stop listeners, then scroll each reel several rounds onto its result symbol
        ((RecyclerView) this.activity.findViewById(R.id.Q0)).addOnScrollListener(new ReelOneScrollListener(this));
        ((RecyclerView) this.activity.findViewById(R.id.R0)).addOnScrollListener(new ReelTwoScrollListener(this));
        ((RecyclerView) this.activity.findViewById(R.id.S0)).addOnScrollListener(new ReelThreeScrollListener(this));
        ((RecyclerView) this.activity.findViewById(R.id.Q0)).smoothScrollToPosition((activity.symbols.length*20)+(this.stopOne+1));
        ((RecyclerView) this.activity.findViewById(R.id.R0)).smoothScrollToPosition((activity.symbols.length*30)+(this.stopTwo+1));
        ((RecyclerView) this.activity.findViewById(R.id.S0)).smoothScrollToPosition((activity.symbols.length*40)+(this.stopThree+1));
    }
}
