// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. No ad is fetched: loads complete with an empty
// placeholder once MBridgeSDK is initialized, and shows run the display callbacks.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MBNativeHandler {
    public static final String ID_MBRIDGE_PLACEMENT = "placement_id";
    public static final String ID_MBRIDGE_UNIT = "unit_id";
    protected final Map<String, Object> properties;
    protected NativeListener.NativeAdListener listener;
    private final List<View> registered = new ArrayList<>();

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> map = new HashMap<>();
        map.put(ID_MBRIDGE_PLACEMENT, placementId);
        map.put(ID_MBRIDGE_UNIT, unitId);
        return map;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) { this.listener = listener; }

    void startLoad() {
        PlaceholderLoader.post(() -> {
            if (listener == null) return;
            String error = PlaceholderLoader.check((String) properties.get(ID_MBRIDGE_PLACEMENT),
                    (String) properties.get(ID_MBRIDGE_UNIT));
            if (error != null) {
                listener.onAdLoadError(error);
            } else {
                List<Campaign> campaigns = new ArrayList<>();
                campaigns.add(new Campaign());
                listener.onAdLoaded(campaigns, 0);
            }
        });
    }

    public void registerView(View view, Campaign campaign) {
        registerView(view, null, campaign);
    }

    public void registerView(View view, List<View> clickableViews, Campaign campaign) {
        List<View> views = clickableViews != null ? clickableViews : java.util.Collections.singletonList(view);
        for (View v : views) {
            v.setOnClickListener(c -> {
                if (listener != null) listener.onAdClick(campaign);
            });
            registered.add(v);
        }
        if (listener != null) listener.onLoggingImpression(0);
    }

    public void unregisterView(View view, Campaign campaign) {
        view.setOnClickListener(null);
        registered.remove(view);
    }

    void releaseViews() {
        for (View v : registered) v.setOnClickListener(null);
        registered.clear();
        listener = null;
    }

    public void load() { startLoad(); }

    public void release() { releaseViews(); }
}
