package com.dordelor.ads;

/**
 * Base of every load callback: one call when the request starts, then onAdLoaded or
 * onAdFailedToLoad. onAdFailedToLoad also reaches onAdFailed, the name the interstitial and
 * app-open callbacks are written against.
 */
public abstract class AdLoadCallback<T> {

    public void onAdRequested() {
    }

    public void onAdLoading() {
    }

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(String error) {
        onAdFailed(error);
    }

    public void onAdFailed(String error) {
    }
}
