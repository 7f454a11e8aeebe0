// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads;

import android.app.Activity;
import com.google.android.gms.ads.rewarded.RewardItem;
import java.util.function.Supplier;

/**
 * The empty placeholder that the stand-in's full-screen ads (app open, Ad Manager interstitial,
 * rewarded, rewarded interstitial) extend. No ad is fetched: a load with an ad unit id completes on the
 * main thread, an empty id fails as an invalid request; show() runs the content callback and the
 * placeholder closes at once.
 */
public abstract class FullScreenPlaceholder {
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String getType() {
            return "reward";
        }
    };

    private final ResponseInfo responseInfo = new ResponseInfo(null, null);
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenPlaceholder() {}

    public static <T extends FullScreenPlaceholder> void load(String adUnitId, AdLoadCallback<T> callback, Supplier<T> kind) {
        NoFill.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: the ad unit id is empty.", MobileAds.ERROR_DOMAIN, null));
            } else {
                callback.onAdLoaded(kind.get());
            }
        });
    }

    /** Shown, impression, the reward (if a listener is given), then dismissed on the main thread; an ad shows once. */
    protected void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN));
            }
            return;
        }
        shown = true;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (rewardListener != null) rewardListener.onUserEarnedReward(REWARD);
        NoFill.post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
