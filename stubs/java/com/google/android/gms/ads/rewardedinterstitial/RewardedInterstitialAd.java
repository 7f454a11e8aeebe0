// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.FullScreenPlaceholder;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/** No ad server is asked: a load with an ad unit id gets an empty placeholder (see FullScreenPlaceholder). The listener earns the placeholder's reward when shown. */
public class RewardedInterstitialAd {
    private final FullScreenPlaceholder placeholder;

    private RewardedInterstitialAd(FullScreenPlaceholder placeholder) {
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

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        placeholder.show(activity, listener);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        FullScreenPlaceholder.load(adUnitId, callback, RewardedInterstitialAd::new);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request, RewardedInterstitialAdLoadCallback callback) {
        load(context, adUnitId, (AdRequest) request, callback);
    }
}
