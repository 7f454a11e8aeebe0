// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.FullScreenPlaceholder;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/** No ad server is asked: a load with an ad unit id gets an empty placeholder (see FullScreenPlaceholder). */
public class AppOpenAd {
    private final FullScreenPlaceholder placeholder;

    private AppOpenAd(FullScreenPlaceholder placeholder) {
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

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        FullScreenPlaceholder.load(adUnitId, callback, AppOpenAd::new);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request, AppOpenAdLoadCallback callback) {
        load(context, adUnitId, (AdRequest) request, callback);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
