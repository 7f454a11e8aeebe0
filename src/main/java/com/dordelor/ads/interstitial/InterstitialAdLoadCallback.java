package com.dordelor.ads.interstitial;

import com.dordelor.ads.AdLoadCallback;

/**
 * Load callback for interstitial ads.
 */
public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
