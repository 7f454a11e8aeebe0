/*
 * Binds the generic load callback to deliver NativeAd results.
 */
package com.dordelor.ads.nativeAd;

import com.dordelor.ads.AdLoadCallback;

public abstract class NativeAdLoadCallback extends AdLoadCallback<NativeAd> {
}
