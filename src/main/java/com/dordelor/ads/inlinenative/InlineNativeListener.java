/*
 * InlineNativeAdView loads its next ad when a banner calls onReady.
 */
package com.dordelor.ads.inlinenative;

public interface InlineNativeListener {

    void onReady();

}
