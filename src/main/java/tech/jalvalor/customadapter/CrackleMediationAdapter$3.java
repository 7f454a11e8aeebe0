/*
 * Forwards a Crackle rewarded ad's events to Google Mobile Ads mediation, posting each one to the
 * main looper. A load success wraps the ad in RewardedAdAdapter, passes it to onSuccess, and keeps
 * the returned callback in adapter.rewardedListener. Display, show-failure, dismiss and click
 * events go to that callback, and dispatchReward reads it for earned rewards. Until it is set,
 * those events are dropped.
 */
package tech.jalvalor.customadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;

class CrackleMediationAdapter$3 implements CrackleAdListener {
    public final CrackleMediationAdapter adapter;
    public final MediationAdLoadCallback callback;
    public final CrackleRewardedAd ad;

    public CrackleMediationAdapter$3(CrackleMediationAdapter crackleMediationAdapter, MediationAdLoadCallback mediationAdLoadCallback, CrackleRewardedAd crackleRewardedAd) {
        this.adapter = crackleMediationAdapter;
        this.callback = mediationAdLoadCallback;
        this.ad = crackleRewardedAd;
    }

    @Override
    public void onAdLoaded(double bidPrice) {
        // The bid price is ignored. The ad captured at construction is the one that gets wrapped.
        new Handler(Looper.getMainLooper()).post(() -> onRewardedAdLoaded(callback, ad));
    }

    @Override
    public void onAdFailedToLoad(@NonNull AdsError error) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new AdError(error.getCode(), error.getMessage(), CrackleMediationAdapter.DOMAIN_NAME)));
    }

    @Override
    public void onAdDisplayed() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Null until onRewardedAdLoaded has run, so an event arriving earlier is dropped.
            if (adapter.rewardedListener != null) {
                adapter.rewardedListener.onAdOpened();
                // One display event reports both: opened first, then the impression.
                adapter.rewardedListener.reportAdImpression();
            }
        });
    }

    @Override
    public void onAdFailedToShow(@NonNull AdsError error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adapter.rewardedListener != null) {
                adapter.rewardedListener.onAdFailedToShow(new AdError(error.getCode(), error.getMessage(), CrackleMediationAdapter.DOMAIN_NAME));
            }
        });
    }

    @Override
    public void onAdDismissed() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adapter.rewardedListener != null) {
                adapter.rewardedListener.onAdClosed();
            }
        });
    }

    @Override
    public void onAdClicked() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adapter.rewardedListener != null) {
                adapter.rewardedListener.reportAdClicked();
            }
        });
    }

    public final void onRewardedAdLoaded(MediationAdLoadCallback callback, CrackleRewardedAd ad) {
        // The cast relies on loadRewardedAd passing a callback typed for rewarded ads.
        adapter.rewardedListener = (MediationRewardedAdCallback) callback.onSuccess(new RewardedAdAdapter(ad));
    }

    public static void showRewardedAd(CrackleRewardedAd crackleRewardedAd, Context context) {
        // Throws ClassCastException when the context is not an Activity.
        crackleRewardedAd.showAd((Activity) context);
    }
}
