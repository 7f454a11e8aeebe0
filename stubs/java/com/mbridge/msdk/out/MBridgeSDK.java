// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. No ad is fetched: loads complete with an empty
// placeholder once MBridgeSDK is initialized, and shows run the display callbacks.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    private boolean initialized;
    private boolean doNotTrack;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        String appId = config.get("appId");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onInitFail("appId is empty");
            } else {
                initialized = true;
                listener.onInitSuccess();
            }
        });
    }

    public void setDoNotTrackStatus(Context context, boolean status) {
        doNotTrack = status;
    }

    public boolean isInitialized() { return initialized; }
}
