// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. No ad is fetched: loads complete with an empty
// placeholder once MBridgeSDK is initialized, and shows run the display callbacks.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private MBridgeIds ids = new MBridgeIds("", "");
    private BannerSize size;
    private BannerAdListener listener;
    private int refreshTime;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdListener listener) { this.listener = listener; }

    public void setRefreshTime(int seconds) { this.refreshTime = seconds; }

    public void load() { startLoad(); }

    public void loadFromBid(String token) { startLoad(); }

    private void startLoad() {
        PlaceholderLoader.post(() -> {
            if (listener == null || released) return;
            String error = PlaceholderLoader.check(ids.getPlacementId(), ids.getUnitId());
            if (error != null) {
                listener.onLoadFailed(ids, error);
            } else {
                listener.onLoadSuccessed(ids);
                listener.onLogImpression(ids);
            }
        });
    }

    public void release() {
        released = true;
        removeAllViews();
        listener = null;
    }
}
