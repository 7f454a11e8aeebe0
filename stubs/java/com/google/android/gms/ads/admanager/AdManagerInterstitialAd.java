// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.FullScreenPlaceholder;

/** No ad server is asked: a load with an ad unit id gets an empty placeholder (see FullScreenPlaceholder, which it extends). */
public class AdManagerInterstitialAd extends FullScreenPlaceholder {
    private AdManagerInterstitialAd() {
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        FullScreenPlaceholder.load(adUnitId, callback, AdManagerInterstitialAd::new);
    }
}
