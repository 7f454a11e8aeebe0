/*
 * Runs on the main thread after each CounterTask tick and reads the shared tick count through that
 * task. From the third tick it stops the owner's progress timer and sets controlsVisible false,
 * then hides the play/pause button and clears the overlay.
 */
package com.dordelor.ads.nativeAd;

import com.dordelor.ads.R;
import android.view.View;


class HideControlsTask implements Runnable {
    final CounterTask counter;

    HideControlsTask(CounterTask counter) {
        this.counter = counter;
    }

    // hides the playback controls once three timer ticks have passed
    @Override
    public void run() {
        if (counter.counter[0] >= 3) {
            counter.owner.progressTimer.cancel();
            counter.owner.controlsVisible = false;
            // The timer and flag are updated even when no controls view exists; only the view
            // changes need it.
            if (counter.owner.controlsView != null){
                counter.owner.controlsView.findViewById(R.id.play_pause_button).setVisibility(View.GONE);
                counter.owner.clearOverlay();
            }
        }
    }
}
