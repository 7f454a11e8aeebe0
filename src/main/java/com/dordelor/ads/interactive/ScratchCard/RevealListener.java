/*
 * Callbacks a ScratchView is given to report its reveal ratio and completion.
 */
package com.dordelor.ads.interactive.ScratchCard;

public interface RevealListener {
    void onRevealProgress(ScratchView surface, float ratio);

    void onRevealComplete(ScratchView surface);
}
