/*
 * Completes a Lottie app open ad once its JSON arrives: the response is stored on the captured
 * AppOpenAdData as text and the ad is built with createAppOpenAd for the caller, while a request
 * error is logged and reported as a failure.
 */
package com.dordelor.ads;

import com.android.volley.VolleyError;
import com.dordelor.ads.appopen.AppOpenAdData;

import org.json.JSONObject;

class AdRequest$9$3 extends JsonObjectApiRequestCallback
{

   final AdRequest$9 this$01;
   final AppOpenAdData appOpenAdData;

    @Override
    public void onError(VolleyError error)
    {
        StaticAdHelper.logError(this$01.adRequest.crashlytics, "Nimbus lottie ad failed to download", null, this$01.adUnitId);

        this$01.callback.onAdFailedToLoad("Nimbus lottie ad failed to download");

    }

    @Override
    public void onResponse(JSONObject jsonobject)
    {
        // Concatenating with an empty string stores the JSON through its toString.
        appOpenAdData.setLottieJson(jsonobject + "");
        this$01.callback.onAdLoaded(this$01.adRequest.createAppOpenAd(this$01.adUnitId, appOpenAdData));

    }

    @Override
    public void onStart()
    {
    }

     AdRequest$9$3( AdRequest$9 this$0, AppOpenAdData appOpenAdData) {
         super();
         this$01 = this$0;
         this.appOpenAdData = appOpenAdData;
     }
}
