/*
 * Forwards a Crackle interstitial's events to Google Mobile Ads mediation, posting each one to the
 * main looper. A load success wraps the ad in InterstitialAdAdapter, passes it to onSuccess, and
 * keeps the returned callback in adapter.interstitialListener. Display, show-failure, dismiss and
 * click events reach that callback only once it is set; before that they are dropped. Load
 * failures reach the load callback as an AdError under the adapter's domain.
 */
package tech.jalvalor.customadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd;
import tech.jalvalor.core_sdk.listener.CrackleAdListener;

class CrackleMediationAdapter$2 implements CrackleAdListener {
    public final CrackleMediationAdapter adapter;
    public final MediationAdLoadCallback callback;
    public final CrackleInterstitialAd ad;

    public CrackleMediationAdapter$2(CrackleMediationAdapter crackleMediationAdapter, MediationAdLoadCallback mediationAdLoadCallback, CrackleInterstitialAd crackleInterstitialAd) {
        this.adapter = crackleMediationAdapter;
        this.callback = mediationAdLoadCallback;
        this.ad = crackleInterstitialAd;
    }

    @Override
    public void onAdLoaded(double bidPrice) {
        // The bid price is ignored. The ad captured at construction is the one that gets wrapped.
        new Handler(Looper.getMainLooper()).post(() -> onInterstitialLoaded(callback, ad));
    }

    @Override
    public void onAdFailedToLoad(@NonNull AdsError error) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new AdError(error.getCode(), error.getMessage(), CrackleMediationAdapter.DOMAIN_NAME)));
    }

    @Override
    public void onAdDisplayed() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Null until onInterstitialLoaded has run, so an event arriving earlier is dropped.
            if (adapter.interstitialListener != null) {
                adapter.interstitialListener.onAdOpened();
                // One display event reports both: opened first, then the impression.
                adapter.interstitialListener.reportAdImpression();
            }
        });
    }

    @Override
    public void onAdFailedToShow(@NonNull AdsError error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adapter.interstitialListener != null) {
                // The Crackle code and message are passed through unchanged.
                adapter.interstitialListener.onAdFailedToShow(new AdError(error.getCode(), error.getMessage(), CrackleMediationAdapter.DOMAIN_NAME));
            }
        });
    }

    @Override
    public void onAdDismissed() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adapter.interstitialListener != null) {
                adapter.interstitialListener.onAdClosed();
            }
        });
    }

    @Override
    public void onAdClicked() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adapter.interstitialListener != null) {
                adapter.interstitialListener.reportAdClicked();
            }
        });
    }

    public final void onInterstitialLoaded(MediationAdLoadCallback callback, CrackleInterstitialAd ad) {
        // The cast relies on loadInterstitialAd passing a callback typed for interstitials.
        adapter.interstitialListener = (MediationInterstitialAdCallback) callback.onSuccess(new InterstitialAdAdapter(ad));
    }

    public static void showInterstitial(CrackleInterstitialAd crackleInterstitialAd, Context context) {
        // Throws ClassCastException when the context is not an Activity.
        crackleInterstitialAd.showAd((Activity) context);
    }
}
