/*
 * Watches the WebView page of an HTML app open ad started by AdRequest$9. A finished page delivers
 * the ad built from the captured AppOpenAdData to the caller, an error on the main document
 * reports failure, and link handling sends user-tapped web links out of the ad.
 */
package com.dordelor.ads;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordelor.ads.appopen.AppOpenAdData;

class AdRequest$9$4 extends WebViewClient
{

   final AdRequest$9 this$01;
   final AppOpenAdData appOpenAdData;

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        Log.d("xxWebUrl", (new StringBuilder()).append(url).append(" .. ").toString());
        this$01.callback.onAdLoaded(this$01.adRequest.createAppOpenAd(this$01.adUnitId, appOpenAdData));

    }

    /**
     * This overload runs for every failed resource of the page, not only the main document, and
     * each call is logged; only a failure of the main document is reported as a load failure.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        super.onReceivedError(view, request, error);
        StaticAdHelper.logError(this$01.adRequest.crashlytics, (new StringBuilder()).append("failed to load html ").append(error.toString()).toString(), null, this$01.adUnitId);
        if(request.isForMainFrame())
            this$01.callback.onAdFailedToLoad((new StringBuilder()).append("failed to load html ").append(error.toString()).toString());

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        try
        {
            String url = request.getUrl().toString();
            // Navigations without a user gesture, and schemes other than http and https, return
            // false so the WebView handles them itself.
            if(!request.hasGesture())
                return false;
            if(url == null)
                return false;
            if(url.startsWith("http://") || url.startsWith("https://"))
            {
                // user-initiated web links open outside the ad
                view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));

                // Returning true keeps the WebView from loading the URL itself.
                return true;
            } else
            {
                return false;
            }
        }
        catch(Exception e)
        {
            // If reading the URL or starting the activity throws, the error is logged and false
            // lets the WebView load the URL.
            StaticAdHelper.logError(this$01.adRequest.crashlytics, e.getMessage(), null, this$01.adUnitId);
            e.printStackTrace();
        }
        return false;
    }

     AdRequest$9$4( AdRequest$9 this$0, AppOpenAdData appOpenAdData) {
         super();
         this$01 = this$0;
         this.appOpenAdData = appOpenAdData;
     }
}
