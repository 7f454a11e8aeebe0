/*
 * Bridges a Crackle banner load to the Google Mobile Ads mediation load callback, and re-posts
 * every Crackle event to the main looper. When a load succeeds, handleBannerLoaded may arm
 * destroy-on-detach, then tags the view. It then passes onSuccess a MediationBannerAd that returns
 * that view. The callback that onSuccess returns is stored in adapter.mediationBannerAdCallback,
 * which onAdClicked reads. Load errors reach the load callback as an AdError under the adapter's
 * domain.
 */
package tech.jalvalor.customadapter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import tech.jalvalor.core_sdk.AdsError;
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView;
import tech.jalvalor.core_sdk.core.SdkCore;
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener;

class CrackleMediationAdapter$1 implements CrackleAdViewAdListener {
    /**
     * Shared with the adapter: this listener writes mediationBannerAdCallback on load and reads it
     * on click.
     */
    public final CrackleMediationAdapter adapter;
    public final CrackleMediationAdView adView;
    public final MediationAdLoadCallback callback;

    public CrackleMediationAdapter$1(CrackleMediationAdapter crackleMediationAdapter, CrackleMediationAdView crackleMediationAdView, MediationAdLoadCallback mediationAdLoadCallback) {
        this.adapter = crackleMediationAdapter;
        this.adView = crackleMediationAdView;
        this.callback = mediationAdLoadCallback;
    }

    @Override
    public void onAdLoaded(double bidPrice) {
        // The bid price is not used. Posting makes handleBannerLoaded run on the main thread,
        // whatever thread the SDK reports from.
        new Handler(Looper.getMainLooper()).post(() -> handleBannerLoaded(adView, callback));
    }

    @Override
    public void onAdFailedToLoad(@NonNull AdsError error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onFailure(new AdError(error.getCode(), error.getMessage(), CrackleMediationAdapter.DOMAIN_NAME));
        });
    }

    @Override
    public void onAdClicked() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Null until handleBannerLoaded's onSuccess has returned, so a click reported earlier
            // is dropped.
            if (adapter.mediationBannerAdCallback != null) {
                adapter.mediationBannerAdCallback.reportAdClicked();
            }
        });
    }

    public final void handleBannerLoaded(CrackleMediationAdView crackleMediationAdView, MediationAdLoadCallback mediationAdLoadCallback) {
        try {
            View view = crackleMediationAdView.getView();

            // One-shot flag, so destroy runs at most once even if the view is attached and
            // detached several times.
            AtomicBoolean isDestroyed = new AtomicBoolean(false);
            if (SdkCore.INSTANCE.isSdkEnabled()) {
                // Seeded at registration, so a detach with no attach in between is still timed.
                // Example: attach at t=1000 and detach at t=1150 gives 150, which is not over 200,
                // so the ad survives; a detach at t=1300 destroys it.
                AtomicLong attachInstant = new AtomicLong(System.currentTimeMillis());
                // Destroys the ad once it is detached, unless the detach follows the attach within 200 ms.
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        attachInstant.set(System.currentTimeMillis());
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        if (System.currentTimeMillis() - attachInstant.get() > 200 && !isDestroyed.get()) {
                            isDestroyed.set(true);
                            crackleMediationAdView.destroy();
                        }
                    }
                });
            }

            // Keeps the ad view object on its own View under the crackle_ad_view key, where getTag
            // with that id can read it back.
            view.setTag(R.id.crackle_ad_view, crackleMediationAdView);

            // The lambda is the MediationBannerAd, and its getView returns this same view. The
            // cast relies on loadBannerAd passing a callback typed for banners.
            adapter.mediationBannerAdCallback = (MediationBannerAdCallback) mediationAdLoadCallback.onSuccess((MediationBannerAd) () -> view);
        } catch (Throwable tr) {
            // Any throwable here, including one from onSuccess, is reported with its stack trace
            // and not rethrown.
            SdkCore.INSTANCE.reportSspException(Arrays.toString(tr.getStackTrace()), "adapter=s3&av=1.1.6.0");

        }
    }
}
