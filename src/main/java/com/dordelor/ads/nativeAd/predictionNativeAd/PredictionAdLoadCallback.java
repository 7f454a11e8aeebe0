/*
 * Load callback type whose results are prediction native ads.
 */
package com.dordelor.ads.nativeAd.predictionNativeAd;

import com.dordelor.ads.AdLoadCallback;

public abstract class PredictionAdLoadCallback extends AdLoadCallback<PredictionNativeAd> {
}
