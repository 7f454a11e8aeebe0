/*
 * Handles the failure and click events of a native load, posting each to the main looper. A
 * successful native ad reaches the load callback through deliverNativeAd instead, so onAdLoaded
 * does nothing here.
 */
package tech.jalvalor.customadapter;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener;

class CrackleMediationAdapter$8 implements CrackleAdViewAdListener {
    public final CrackleMediationAdapter adapter;
    public final MediationAdLoadCallback callback;

    public CrackleMediationAdapter$8(CrackleMediationAdapter crackleMediationAdapter, MediationAdLoadCallback mediationAdLoadCallback) {
        this.adapter = crackleMediationAdapter;
        this.callback = mediationAdLoadCallback;
    }

    @Override
    public void onAdLoaded(double bidPrice) {

    }

    @Override
    public void onAdFailedToLoad(@NonNull AdsError error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Keeps the Crackle code and message, tagged with the adapter's domain.
            callback.onFailure(new AdError(error.getCode(), error.getMessage(), CrackleMediationAdapter.DOMAIN_NAME));
        });
    }

    @Override
    public void onAdClicked() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Set by deliverNativeAd once onSuccess returns, so a click reported earlier is
            // dropped.
            if (adapter.mediationNativeAdCallback != null) {
                adapter.mediationNativeAdCallback.reportAdClicked();
            }
        });
    }
}
