/*
 * Extends the ad view for prediction ads. On attach it adds a second scroll listener, which
 * records the prediction ad's impression through logImpression once the view is visible. Its
 * call-to-action view forwards clicks to handleClick instead of reporting an ad click. Because
 * stopTracking is overridden, both the inherited detach path and failed loads remove only this
 * second listener.
 */
package com.dordelor.ads.nativeAd.predictionNativeAd;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dordelor.ads.nativeAd.NativeAdView;

public class PredictionNativeAdView extends NativeAdView {

    private PredictionNativeAd predictionNativeAd;
    private ViewTreeObserver.OnScrollChangedListener scrollListener2;
    private View callToActionView2;

    private void removeTrackers() {
        try {
            removeScrollListener(context, this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Package-level accessors that the load callback uses to set and read the prediction ad.
     */
    static PredictionNativeAd getPredictionNativeAd(PredictionNativeAdView adView) {
        return adView.predictionNativeAd;
    }

    static void assignPredictionNativeAd(PredictionNativeAdView adView, PredictionNativeAd predictionNativeAd) {
        adView.predictionNativeAd = predictionNativeAd;
    }

    /**
     * Uses the same argument order as the base class, so the bounds tested are this ad view's.
     */
    private void checkPredictionImpression(View rootView, PredictionNativeAdView adView) {
        if (isVisibleOnScreen(rootView, adView, 30) && adView != null) {
            if (predictionNativeAd != null && !predictionNativeAd.isImpressionRecorded()) {
                predictionNativeAd.logImpression();
            }
        }
    }

    private void removeScrollListener(Context context, PredictionNativeAdView adView) {
        try {
            View rootView = findRootView(context, adView);
            if (rootView == null) {
                return;
            }
            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            if (!viewTreeObserver.isAlive()) {
                return;
            }
            viewTreeObserver.removeOnScrollChangedListener(scrollListener2);
        } catch (Exception ignored) {
        }

    }

    /**
     * Unlike the base version, this does not remove the listener before adding it; the removal on
     * detach keeps one registration per attach.
     */
    private void addScrollListener(Context context, PredictionNativeAdView adView) {
        View rootView = findRootView(context, adView);
        if (rootView == null) {
            Log.e("TAG-native", "Unable to set Visibility Tracker due to no available root view.");
            return;
        }
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        if (!viewTreeObserver.isAlive()) {
            Log.e(
                    "TAG-native",
                    "Visibility Tracker was unable to track views because the root view tree observer was not alive");
            return;
        }
        if (scrollListener2 == null) {
            scrollListener2 = () -> checkPredictionImpression(rootView, adView);
        }
        viewTreeObserver.addOnScrollChangedListener(scrollListener2);
    }

    /**
     * Replaces the base teardown, so this path leaves the inherited scroll and pre-draw listeners
     * and the media view release to other code.
     */
    @Override
    public void stopTracking() {
        removeTrackers();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (context != null) {
            addScrollListener(context, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTracking();
    }

    /**
     * Keeps the view in its own field instead of the base one, and sends clicks to the prediction
     * ad's handleClick.
     */
    @Override
    public void setCallToActionView(View callToActionView) {
        this.callToActionView2 = callToActionView;
        try {
            callToActionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getPredictionNativeAd(PredictionNativeAdView.this) != null)
                        getPredictionNativeAd(PredictionNativeAdView.this).handleClick();
                }
            });
        } catch (Exception ignored) {
        }
    }

    public void setPredictionNativeAd(PredictionNativeAd predictionNativeAd) {
        this.predictionNativeAd = predictionNativeAd;
    }

    /**
     * Passes a null context and null attributes, so the inherited context field is null and
     * onAttachedToWindow in both classes skips listener registration.
     */
    protected PredictionNativeAdView() {
        super(null, null);
    }

}
