/*
 * Reacts to the outcome of a banner image download. A cached or freshly downloaded image delivers
 * the prepared banner ad, while a failed download falls back to the remaining ad unit queues. The
 * queues and frequency settings are carried along so the fallback banner built in onFailed keeps
 * the same threshold, frequency cap and dummy flag.
 */
package com.dordelor.ads;

import com.dordelor.ads.banner.BannerAd;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.inlinenative.InlineNativeAdLoadCallback;

import java.util.Queue;

import org.json.JSONObject;

class BannerImageCallback extends AdRequest.DownloadImageCallback {
    final AdRequest adRequest;
    final InlineNativeAdLoadCallback callback;
    final BannerAd bannerAd;
    final Queue<AdUnitData> auQueue;
    final Queue<AdUnitData> dummyAuQueue;
    final int loadTimeThreshold, frequencyCount;
    final FrequencyType frequencyType;
    final boolean isDummyFlagTrue;

    BannerImageCallback(AdRequest adRequest,
                        InlineNativeAdLoadCallback callback,
                        BannerAd bannerAd,
                        Queue<AdUnitData> auQueue,
                        Queue<AdUnitData> dummyAuQueue,
                        int loadTimeThreshold,
                        FrequencyType frequencyType,
                        int frequencyCount,
                        boolean isDummyFlagTrue) {

        // The qualified superclass call is required because DownloadImageCallback is an inner
        // class of AdRequest, which binds each instance to this adRequest.
        adRequest.super();
        this.adRequest = adRequest;
        this.callback = callback;
        this.bannerAd = bannerAd;
        this.auQueue = auQueue;
        this.dummyAuQueue = dummyAuQueue;
        this.loadTimeThreshold = loadTimeThreshold;
        this.frequencyType = frequencyType;
        this.frequencyCount = frequencyCount;
        this.isDummyFlagTrue = isDummyFlagTrue;

    }


    @Override
    public void onCached() {
        callback.onAdLoaded(bannerAd);
    }

    @Override
    public void onDownloaded() {
        callback.onAdLoaded(bannerAd);
    }

    @Override
    public void onFailed() {
        // If either queue still holds entries, the caller receives onAdLoaded with a banner built
        // from placeholder campaign values plus both queues, not a failure. The failure message is
        // sent only when both queues are empty.
        if (auQueue.size() > 0 ||
                dummyAuQueue.size() > 0) {
            callback.onAdLoaded(AdRequest.createBannerAd(adRequest, "", "", "", -1,
                    new JSONObject(), "", "", -1, "", auQueue,
                    dummyAuQueue, loadTimeThreshold, frequencyType,
                    frequencyCount, isDummyFlagTrue));
        } else {
            callback.onAdFailedToLoad("Image Download Failed");
        }
    }
}
