package com.dordelor.ads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordelor.ads.interstitial.InterstitialAd;

import java.util.Queue;

/**
 * WebViewClient for an HTML interstitial. The ad counts as loaded once the page finishes. A load
 * error sends the request to the queue fallback.
 */
class AdRequest$11$1$5 extends WebViewClient {
    final AdRequest$11$1 this$2;
    final InterstitialAd val$ad;
    final Queue val$clickQueue;
    final Queue val$eventQueue;
    final boolean val$fallbackEnabled;
    private boolean errorReported;

    AdRequest$11$1$5(AdRequest$11$1 parent, InterstitialAd ad, Queue eventQueue, Queue clickQueue, boolean fallbackEnabled) {
        this.this$2 = parent;
        this.val$ad = ad;
        this.val$eventQueue = eventQueue;
        this.val$clickQueue = clickQueue;
        this.val$fallbackEnabled = fallbackEnabled;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (errorReported) {
            return;
        }
        this.this$2.this$1.val$callback.onAdLoaded(this.val$ad);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (!request.isForMainFrame()) {
            return;
        }
        errorReported = true;
        // This overload also fires for errors on subresources, not only the main page. The failure
        // is reported only when both queues are empty.
        if (this.val$eventQueue.isEmpty() && this.val$clickQueue.isEmpty()) {
            StaticAdHelper.logError(this.this$2.this$1.this$0.crashlytics, "failed to load html ", null, this.this$2.this$1.val$adUnitId);
            this.this$2.this$1.val$callback.onAdFailedToLoad("failed to load html " + error.toString());
            return;
        }
        this.this$2.this$1.val$callback.onAdLoaded(this.this$2.this$1.this$0.buildInterstitialAd(this.val$eventQueue, this.val$clickQueue, this.val$fallbackEnabled));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        try {
            String url = request.getUrl().toString();
            // Only user-initiated http(s) links are opened externally
            if (!request.hasGesture() || url == null || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                // Returning false lets the WebView load the URL itself.
                return false;
            }
            // ACTION_VIEW hands the link to an app that can open it. Returning true keeps the
            // WebView from also loading it.
            view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            return true;
        } catch (Exception e) {
            StaticAdHelper.logError(this.this$2.this$1.this$0.crashlytics, e.getMessage(), null, this.this$2.this$1.val$adUnitId);
            return false;
        }
    }
}
