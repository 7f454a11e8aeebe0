// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. No ad is fetched: loads complete with an empty
// placeholder once MBridgeSDK is initialized, and shows run the display callbacks.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler {
    protected final MBridgeIds ids;
    protected NewInterstitialListener listener;
    protected boolean ready;
    private boolean mute;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) { this.listener = listener; }

    public void playVideoMute(int mute) { this.mute = mute == 1; }

    public void clearVideoCache() { ready = false; }

    void startLoad() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (!MBridgeSDKFactory.getMBridgeSDK().isInitialized()) {
                listener.onResourceLoadFail(ids, "SDK not initialized");
            } else if (ids.getUnitId() == null || ids.getUnitId().isEmpty()) {
                listener.onResourceLoadFail(ids, "unitId is empty");
            } else {
                ready = true;
                listener.onLoadCampaignSuccess(ids);
                listener.onResourceLoadSuccess(ids);
            }
        });
    }

    void startShow() {
        if (listener == null) return;
        if (!ready) {
            listener.onShowFail(ids, "ad not ready");
            return;
        }
        ready = false;
        listener.onAdShow(ids);
        listener.onVideoComplete(ids);
        listener.onAdClose(ids, new RewardInfo(false, "", "0"));
    }

    public void load() { startLoad(); }

    public boolean isReady() { return ready; }

    public void show() { startShow(); }
}
