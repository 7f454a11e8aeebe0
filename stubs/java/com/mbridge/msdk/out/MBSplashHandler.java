// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. No ad is fetched: loads complete with an empty
// placeholder once MBridgeSDK is initialized, and shows run the display callbacks.
package com.mbridge.msdk.out;

import android.view.ViewGroup;

public class MBSplashHandler {
    private final MBridgeIds ids;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean ready;

    public MBSplashHandler(String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) { this.loadListener = listener; }

    public void setSplashShowListener(MBSplashShowListener listener) { this.showListener = listener; }

    public void preLoad() { startLoad(0); }

    public void preLoadByToken(String token) { startLoad(1); }

    private void startLoad(int reqType) {
        PlaceholderLoader.post(() -> {
            if (loadListener == null) return;
            String error = PlaceholderLoader.check(ids.getPlacementId(), ids.getUnitId());
            if (error != null) {
                loadListener.onLoadFailed(ids, error, reqType);
            } else {
                ready = true;
                loadListener.onLoadSuccessed(ids, reqType);
            }
        });
    }

    public boolean isReady() { return ready; }

    public void show(ViewGroup group) { show(group, null); }

    public void show(ViewGroup group, String token) {
        if (showListener == null) return;
        if (!ready) {
            showListener.onShowFailed(ids, "ad not ready");
            return;
        }
        ready = false;
        showListener.onShowSuccessed(ids);
        showListener.onDismiss(ids, 2);
    }

    public void onDestroy() {
        ready = false;
        loadListener = null;
        showListener = null;
    }
}
