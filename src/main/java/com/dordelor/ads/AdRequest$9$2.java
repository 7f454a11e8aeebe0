/*
 * Receives the result of a Glide load of a GifDrawable for an app open ad started in AdRequest$9.
 * When the resource is ready, the captured AppOpenAdData is turned into an ad by createAppOpenAd
 * and passed to the caller; the f override logs, reports "failed to download gif" and then defers
 * to CustomTarget, and the j override only logs.
 */
package com.dordelor.ads;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.dordelor.ads.appopen.AppOpenAdData;

class AdRequest$9$2 extends com.bumptech.glide.request.target.CustomTarget<GifDrawable>
{

   final AdRequest$9 this$01;
   final AppOpenAdData appOpenAdData;

    @Override
    public void j(Drawable placeholder) {

        Log.d("xxGif","cleared downloaded");

    }

    @Override
    public void onResourceReady(GifDrawable resource, com.bumptech.glide.request.transition.Transition transition) {

        Log.d("xxGif","downloaded");
        this$01.callback.onAdLoaded(this$01.adRequest.createAppOpenAd(this$01.adUnitId, appOpenAdData));


    }

    @Override
    public void f(Drawable errorDrawable) {
        Log.d("xxGif","not downloaded");
        StaticAdHelper.logError(this$01.adRequest.crashlytics, "failed to download gif", null, this$01.adUnitId);
        this$01.callback.onAdFailedToLoad("failed to download gif");
        super.f(errorDrawable);
    }

     AdRequest$9$2( AdRequest$9 this$0, AppOpenAdData appOpenAdData) {
         super();
         this$01 = this$0;
         this.appOpenAdData = appOpenAdData;
     }
}
