// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.FullScreenPlaceholder;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/** No ad server is asked: a load with an ad unit id gets an empty placeholder (see FullScreenPlaceholder). */
public class AdManagerInterstitialAd {
    private final FullScreenPlaceholder placeholder;

    private AdManagerInterstitialAd(FullScreenPlaceholder placeholder) {
        this.placeholder = placeholder;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        placeholder.setFullScreenContentCallback(callback);
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return placeholder.getFullScreenContentCallback();
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        placeholder.setOnPaidEventListener(listener);
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return placeholder.getOnPaidEventListener();
    }

    public ResponseInfo getResponseInfo() {
        return placeholder.getResponseInfo();
    }

    public void show(Activity activity) {
        placeholder.show(activity, null);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        FullScreenPlaceholder.load(adUnitId, callback, AdManagerInterstitialAd::new);
    }
}
