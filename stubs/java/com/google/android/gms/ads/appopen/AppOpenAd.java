// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenPlaceholder;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/** No ad server is asked: a load with an ad unit id gets an empty placeholder (see FullScreenPlaceholder, which it extends). */
public class AppOpenAd extends FullScreenPlaceholder {
    private AppOpenAd() {
    }

    public void show(Activity activity) {
        show(activity, null);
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
