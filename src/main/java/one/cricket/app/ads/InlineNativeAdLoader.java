package one.cricket.app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.json.JSONObject;

/**
 * Loads one inline native ad for a list slot and hands its view to the listener. isEnabled is true
 * while a load is in flight; release drops the listener so a late answer reaches no screen, and
 * destroy frees the loaded ad.
 */
public class InlineNativeAdLoader {
    private AdLoadListener listener;
    private NativeAd nativeAd;
    private boolean loading;

    public InlineNativeAdLoader(AdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context, String adUnit, String adOrigin, JSONObject userData, int adChoicesPlacement) {
        if (loading) return;
        loading = true;
        new AdLoader.Builder(context, adUnit)
                .forNativeAd(ad -> {
                    loading = false;
                    nativeAd = ad;
                    NativeAdView adView = new NativeAdView(context);
                    adView.setNativeAd(ad);
                    if (listener != null) listener.onAdViewReady(adView);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;
                        if (listener != null) listener.onAdFailed(adOrigin + ": " + loadAdError.getMessage());
                    }

                    @Override
                    public void onAdImpression() {
                        if (listener != null) listener.onAdImpression();
                    }

                    @Override
                    public void onAdClicked() {
                        if (listener != null) listener.onAdClicked();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(adChoicesPlacement).build())
                .build()
                .loadAd(new AdManagerAdRequest.Builder().build());
    }

    public boolean isEnabled() {
        return loading;
    }

    public void release() {
        listener = null;
        loading = false;
    }

    public void destroy() {
        release();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
