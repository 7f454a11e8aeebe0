/*
 * Finishes an app open ad after an image download started from AdRequest$9: a completed download
 * and a cache hit both pass the captured AppOpenAdData through createAppOpenAd to the caller,
 * while a failure is logged and reported.
 */
package com.dordelor.ads;

import com.dordelor.ads.appopen.AppOpenAdData;

class AdRequest$9$1 extends com.dordelor.ads.AdRequest.DownloadImageCallback
{

 final AdRequest$9 this$01;
 final AppOpenAdData appOpenAdData;

    @Override
    public void onDownloaded()
    {
        this$01.callback.onAdLoaded(this$01.adRequest.createAppOpenAd(this$01.adUnitId, appOpenAdData));
    }

    @Override
    public void onCached()
    {
        this$01.callback.onAdLoaded(this$01.adRequest.createAppOpenAd(this$01.adUnitId, appOpenAdData));
    }

    @Override
    public void onFailed()
    {
        StaticAdHelper.logError(this$01.adRequest.crashlytics, "Image Download Failed", null, this$01.adUnitId);
        this$01.callback.onAdFailedToLoad("Image Download Failed");

    }

     AdRequest$9$1( AdRequest$9 this$0, AppOpenAdData appOpenAdData) {
         // DownloadImageCallback is an inner class of AdRequest, so its constructor is invoked on
         // the enclosing adRequest instance.
         this$0.adRequest.super();
         this$01 = this$0;
         this.appOpenAdData = appOpenAdData;
     }
}
