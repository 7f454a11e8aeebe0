// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. No ad is fetched: loads complete with an empty
// placeholder once MBridgeSDK is initialized, and shows run the display callbacks.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler {
    protected final MBridgeIds ids;
    protected RewardVideoListener listener;
    protected boolean ready;
    private boolean mute;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) { this.listener = listener; }

    public void playVideoMute(int mute) { this.mute = mute == 1; }

    public void clearVideoCache() { ready = false; }

    void startLoad() {
        PlaceholderLoader.post(() -> {
            String error = PlaceholderLoader.check(ids.getPlacementId(), ids.getUnitId());
            if (listener == null) return;
            if (error != null) {
                listener.onVideoLoadFail(ids, error);
            } else {
                ready = true;
                listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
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
        listener.onAdClose(ids, new RewardInfo(true, "reward", "1"));
    }

    public void load() { startLoad(); }

    public boolean isReady() { return ready; }

    public void show() { startShow(); }
}
