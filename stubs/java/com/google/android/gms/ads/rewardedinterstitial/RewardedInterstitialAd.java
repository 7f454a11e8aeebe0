// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenPlaceholder;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/** No ad server is asked: a load with an ad unit id gets an empty placeholder (see FullScreenPlaceholder, which it extends). The listener earns the placeholder's reward when shown. */
public class RewardedInterstitialAd extends FullScreenPlaceholder {
    private RewardedInterstitialAd() {
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        super.show(activity, listener);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        FullScreenPlaceholder.load(adUnitId, callback, RewardedInterstitialAd::new);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request, RewardedInterstitialAdLoadCallback callback) {
        load(context, adUnitId, (AdRequest) request, callback);
    }
}
