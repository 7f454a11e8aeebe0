package com.dordelor.ads;

/**
 * Listener the host app sets on an ad to hear of its events.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
    }

    public void onAdDismissed() {
    }

    public void onAdFailedToShow() {
    }

    public void onAdShown() {
    }

    public void onAdInteraction() {
    }

    public void onAdStart() {
    }

    public void onAdFinish() {
    }

    public void onAdClick() {
    }
}
