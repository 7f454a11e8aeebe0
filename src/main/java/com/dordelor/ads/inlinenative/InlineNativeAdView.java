package com.dordelor.ads.inlinenative;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dordelor.ads.AdRequest;
import com.dordelor.ads.banner.BannerAd;
import com.dordelor.ads.banner.BannerAdBridge;

import org.json.JSONObject;

/**
 * Loads an inline native ad for adUnitId. onClick forwards to the bridge set by load, if any.
 */
public final class InlineNativeAdView extends RelativeLayout implements View.OnClickListener {

    /**
     * Empty until setAdUnitId is called, which should happen before load.
     */
    private String adUnitId = "";
    private AdRequest adRequest;
    private boolean loading = false;
    private BannerAdBridge bannerAdBridge;

    public InlineNativeAdView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        if (bannerAdBridge != null)
            bannerAdBridge.onAdEvent();
    }

    /**
     * Set ad unit id for the inline native banner ad to load the ad
     * @param adUnitId  ad unit id to load the ads
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Load ad with the given request, callback, query params and bridge
     * @param adRequest         request used to fetch the ads
     * @param callback          Callback for the ad load
     * @param queryParams       query parameters to fetch the ads
     * @param bannerAdBridge    Bridge class to listen for events
     * @param ignored           not used
     */
    public void load(AdRequest adRequest, InlineNativeAdLoadCallback callback, JSONObject queryParams, BannerAdBridge bannerAdBridge, long ignored) {
        // adRequest must be assigned before loadAd, which calls it directly.
        this.adRequest = adRequest;
        this.bannerAdBridge = bannerAdBridge;
        loadAd(callback, queryParams);
    }

    /**
     * Load ad with the help of callback listener and query params
     * @param callback          Callback for the ad load
     * @param queryParams       query parameters to fetch the ads
     */
    private void loadAd(final InlineNativeAdLoadCallback callback, final JSONObject queryParams) {

        // Only one request runs at a time. A call made while loading is dropped, not queued.
        if (loading)
            return;
        loading = true;
        adRequest.loadInlineNativeAd(adUnitId, queryParams, new InlineNativeAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(String error) {
                super.onAdFailedToLoad(error);
                // loading is cleared only after the caller's callback returns, so a load started
                // from inside that callback is ignored.
                callback.onAdFailedToLoad(error);
                loading = false;
            }

            @Override
            public void onAdLoaded(Object nativeAd) {
                super.onAdLoaded(nativeAd);
                if (nativeAd instanceof BannerAd) {
                    BannerAd bannerAd = (BannerAd) nativeAd;
                    // Load again when the banner calls back through its listener.
                    bannerAd.setInlineNativeListener(new InlineNativeListener() {
                        @Override
                        public void onReady() {
                            // Reuses the original callback and query params, so every reload
                            // reports to the same callback.
                            loadAd(callback, queryParams);
                        }
                    });
                }
                callback.onAdLoaded(nativeAd);
                loading = false;
            }
        });
    }
}
