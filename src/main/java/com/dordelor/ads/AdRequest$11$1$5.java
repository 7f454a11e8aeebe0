/*
 * WebView client that decides when an HTML interstitial counts as loaded and which links leave the
 * WebView. A finished page reports the ad as loaded unless a main-frame error came first. Such an
 * error reports failure or falls back to the next queued ad. Tapped http and https links open in
 * an external viewer.
 */
package com.dordelor.ads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

class AdRequest$11$1$5 extends WebViewClient {
    final AdRequest$11$1 responseCallback;
    final InterstitialAd ad;
    final Queue clickQueue;
    final Queue eventQueue;
    final boolean fallbackEnabled;
    /**
     * Set once a main-frame error is handled and never reset, so a later onPageFinished for the
     * failed page does not also report the ad as loaded.
     */
    private boolean errorReported;

    AdRequest$11$1$5(AdRequest$11$1 parent, InterstitialAd ad, Queue eventQueue, Queue clickQueue, boolean fallbackEnabled) {
        this.responseCallback = parent;
        this.ad = ad;
        this.eventQueue = eventQueue;
        this.clickQueue = clickQueue;
        this.fallbackEnabled = fallbackEnabled;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (errorReported) {
            return;
        }
        this.responseCallback.campaignsCallback.callback.onAdLoaded(this.ad);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors for subresources such as images or scripts are ignored; only a main-frame failure
        // aborts the ad.
        if (!request.isForMainFrame()) {
            return;
        }
        errorReported = true;
        if (this.eventQueue.isEmpty() && this.clickQueue.isEmpty()) {
            StaticAdHelper.logError(this.responseCallback.campaignsCallback.request.crashlytics, "failed to load html ", null, this.responseCallback.campaignsCallback.adUnitId);
            this.responseCallback.campaignsCallback.callback.onAdFailedToLoad("failed to load html " + error.toString());
            return;
        }
        this.responseCallback.campaignsCallback.callback.onAdLoaded(this.responseCallback.campaignsCallback.request.buildInterstitialAd(this.eventQueue, this.clickQueue, this.fallbackEnabled));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        try {
            String url = request.getUrl().toString();
            // Only user-initiated http(s) links are opened externally
            if (!request.hasGesture() || url == null || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                // Returning false lets the WebView navigate in place, for example on a redirect
                // without a gesture or a link with another scheme.
                return false;
            }
            // Returning true after starting the activity stops the WebView from also loading the
            // link.
            view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            return true;
        } catch (Exception e) {
            // Any failure, such as no activity able to view the URL, is logged and the link is
            // left to the WebView.
            StaticAdHelper.logError(this.responseCallback.campaignsCallback.request.crashlytics, e.getMessage(), null, this.responseCallback.campaignsCallback.adUnitId);
            return false;
        }
    }
}
