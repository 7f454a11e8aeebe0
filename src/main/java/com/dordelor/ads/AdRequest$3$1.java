/*
 * Reports the banner image download result: a cached or downloaded image reports the prepared
 * banner as loaded. On failure, if both event queues are empty, the error is logged under the ad
 * name and the load fails. Otherwise, a banner built from empty strings, -1 values, an empty JSON
 * object and the two queues is reported as loaded instead.
 */
package com.dordelor.ads;

import com.dordelor.ads.banner.BannerAd;

import java.util.Queue;

import org.json.JSONObject;

class AdRequest$3$1 extends AdRequest.DownloadImageCallback {

    final AdRequest$3 outer;
    final BannerAd banner;
    final Queue eventQueue;
    final Queue dummyEventQueue;
    final boolean hasLeFlag;

    AdRequest$3$1(AdRequest$3 outer, BannerAd banner, Queue eventQueue, Queue dummyEventQueue, boolean hasLeFlag) {
        outer.this$0.super();
        this.outer = outer;
        this.banner = banner;
        this.eventQueue = eventQueue;
        this.dummyEventQueue = dummyEventQueue;
        this.hasLeFlag = hasLeFlag;
    }

    @Override
    public void onCached() {
        outer.val$callback.onAdLoaded(banner);
    }

    @Override
    public void onFailed() {
        // The load fails only when both queues have size zero or less; one non-empty queue is
        // enough to report the fallback banner.
        if (eventQueue.size() <= 0 && dummyEventQueue.size() <= 0) {
            StaticAdHelper.logError(outer.this$0.crashlytics, "Image Download Failed", null, outer.val$adName);
            outer.val$callback.onAdFailedToLoad("Image Download Failed");
        } else {
            outer.val$callback.onAdLoaded(AdRequest.createBannerAd(outer.this$0, "", "", "", -1, new JSONObject(),
                    "", "", -1, "", eventQueue, dummyEventQueue, 0, null, 0, hasLeFlag));
        }
    }

    @Override
    public void onDownloaded() {
        outer.val$callback.onAdLoaded(banner);
    }
}
