package com.dordelor.ads;

/**
 * Base of every ad model: the views and screens that show an ad report its events here, and each
 * ad type overrides the ones it logs.
 */
public abstract class CoreAdListener {

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
        onAdDismissed();
    }

    public void onAdDismissed() {
    }

    public void onAdFailedToShow() {
    }

    public void onAdInteraction() {
    }

    public void onAdShown() {
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onClick() {
    }
}
