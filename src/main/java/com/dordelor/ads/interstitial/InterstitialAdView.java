/*
 * A FrameLayout that stores nothing about assigned ads and is built with a null Context by its
 * protected constructor.
 */
package com.dordelor.ads.interstitial;

import android.widget.FrameLayout;

public class InterstitialAdView extends FrameLayout {

    /**
     * Only clears the current child views.
     */
    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.removeAllViews();
    }

    protected InterstitialAdView() {
        super(null);
    }

}
