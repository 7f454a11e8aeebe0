// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

public class AdManagerAdView extends com.google.android.gms.ads.BaseAdView {
    private com.google.android.gms.ads.AdSize[] adSizes;

    public void setAdSizes(com.google.android.gms.ads.AdSize... adSizes) {
        this.adSizes = adSizes;
        if (adSizes.length > 0) setAdSize(adSizes[0]);
    }

    public com.google.android.gms.ads.AdSize[] getAdSizes() {
        return adSizes;
    }

    public void loadAd(AdManagerAdRequest request) {
        super.loadAd(request);
    }

    public AdManagerAdView(Context context) {
        super(context);
    }
}
