/*
 * WebViewClient that decides when an HTML interstitial counts as loaded. A finished page delivers
 * the ad, while a main-frame error delivers a queue-built fallback or a failure. The errorReported
 * flag links these two callbacks so that a page that already failed is not also reported as
 * loaded. shouldOverrideUrlLoading handles link clicks separately.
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

class AdRequest$5$5 extends WebViewClient {
    final AdRequest$5 this$1;
    final Queue val$fallbackQueue;
    final InterstitialAd val$interstitialAd;
    final Queue val$rsQueue;
    final boolean val$rsVar;
    /**
     * Set only by a main-frame error and never reset here, so after one such error this client
     * never delivers the ad from onPageFinished.
     */
    private boolean errorReported;

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        if (errorReported)
        {
            return;
        }
        this$1.val$callback.onAdLoaded(val$interstitialAd);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        super.onReceivedError(view, request, error);
        // Errors in subresources such as images or scripts are ignored; only a failure of the page
        // itself changes the outcome.
        if (!request.isForMainFrame())
        {
            return;
        }
        errorReported = true;
        // On a main-frame load error, the ad built from the queues is delivered if either queue has entries.
        // Otherwise the load fails with the error text.
        if (val$fallbackQueue.isEmpty() && val$rsQueue.isEmpty())
        {
            StaticAdHelper.logError(this$1.this$0.crashlytics, "failed to load html ", null, this$1.val$adName);
            this$1.val$callback.onAdFailedToLoad((new StringBuilder()).append("failed to load html ").append(error.toString()).toString());
        } else
        {
            this$1.val$callback.onAdLoaded(this$1.this$0.createInterstitialAd(val$fallbackQueue, val$rsQueue, val$rsVar));
        }
    }

    // user-initiated http(s) links open outside the ad
    @Override
    public boolean shouldOverrideUrlLoading(WebView wv, WebResourceRequest request)
    {
        try
        {
            String url = request.getUrl().toString();
            // Navigation without a user gesture, and any non-http(s) scheme, returns false so the
            // WebView loads it itself.
            if (!request.hasGesture() || url == null || !url.startsWith("http://") && !url.startsWith("https://"))
            {
                return false;
            }
            wv.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            return true;
        }
        catch (Exception e)
        {
            // If starting the viewer activity throws, the error is logged and false lets the
            // WebView load the link instead.
            StaticAdHelper.logError(this$1.this$0.crashlytics, e.getMessage(), null, this$1.val$adName);
            e.printStackTrace();
            return false;
        }
    }

    AdRequest$5$5(AdRequest$5 outer, InterstitialAd interstitialAd, Queue fallbackQueue, Queue rsQueue, boolean rsVar)
    {
        super();
        this$1 = outer;
        val$interstitialAd = interstitialAd;
        val$fallbackQueue = fallbackQueue;
        val$rsQueue = rsQueue;
        val$rsVar = rsVar;
    }
}
