/*
 * Fixes the generic load callback to deliver a BannerAd.
 */
package com.dordelor.ads.banner;

import com.dordelor.ads.AdLoadCallback;

public abstract class BannerAdLoadCallback extends AdLoadCallback<BannerAd> {
}
