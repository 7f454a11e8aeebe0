package com.dordelor.ads.nativeAd;

import android.view.View;

import ad.interstitial.loader.PredictionViewIds;

class HideControlsTask implements Runnable {
    final CounterTask counter;

    HideControlsTask(CounterTask counter) {
        this.counter = counter;
    }

    // hides the playback controls once three timer ticks have passed
    @Override
    public void run() {
        // Runs on the main thread, where views may be touched. Cancelling stops further ticks of
        // the timer the owner currently holds.
        if (counter.counter[0] >= 3) {
            counter.owner.progressTimer.cancel();
            counter.owner.controlsVisible = false;
            if (counter.owner.customView != null){
                counter.owner.customView.findViewById(PredictionViewIds.playPauseButton).setVisibility(View.GONE);
                counter.owner.clearOverlayTint();
            }
        }
    }
}
