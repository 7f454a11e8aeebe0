/*
 * Timer task that adds one to a one-element counter array it shares with its creator on each tick
 * and posts a HideControlsTask to the main thread, where views may be changed.
 */
package com.dordelor.ads.nativeAd;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

class CounterTask extends TimerTask {
    final MediaView owner;
    final int[] counter;

    CounterTask(MediaView mediaView, int[] counter) {
        this.owner = mediaView;
        this.counter = counter;
    }

    @Override
    public void run() {
        counter[0]= counter[0]+1;
        new Handler(Looper.getMainLooper()).post(new HideControlsTask(this));
    }
}
