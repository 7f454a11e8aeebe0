/*
 * Defines the public face of an app open ad: a static entry that hands loading to the given
 * AdRequest, and abstract members that a loaded ad implements to show itself, accept a full-screen
 * content callback and expose its AppOpenAdData. The load result comes back through an
 * AppOpenAdLoadCallback typed to this class.
 */
package com.dordelor.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.AdLoadCallback;
import com.dordelor.ads.AdRequest;

import org.json.JSONObject;

public abstract class ParthAppOpenAd {

    public static void loadAppOpenAd(FirebaseCrashlytics firebaseCrashlytics, Context context,
                                     String adUnit, AdRequest adRequest, int orientation,
                                     AppOpenAdLoadCallback adLoadCallback, JSONObject extraData) {
        new AdRequest(context, firebaseCrashlytics);
        // Loading runs on the adRequest passed in, and the outcome reaches adLoadCallback.
        adRequest.loadAppOpenAd(adUnit, adLoadCallback, extraData);
    }

    public @interface AppOpenAdOrientation {
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(ParthFullScreenContentCallback fullScreenContentCallback);

    public abstract AppOpenAdData getAdData();

    /**
     * Load callback for app open ads.
     */
    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<ParthAppOpenAd> {
    }
}
