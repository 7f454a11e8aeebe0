// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. No ad is fetched: loads complete with an empty
// placeholder once MBridgeSDK is initialized, and shows run the display callbacks.
package com.mbridge.msdk.mbbid.out;

import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import java.util.UUID;

public class BidManager {
    private final String placementId;
    private final String unitId;
    private final String floorPrice;
    private BidListennning listener;

    public BidManager(String placementId, String unitId, String floorPrice) {
        this.placementId = placementId;
        this.unitId = unitId;
        this.floorPrice = floorPrice;
    }

    public BidManager(BannerBidRequestParams params) {
        this(params.placementId, params.unitId, params.floorPrice);
    }

    public void setBidListener(BidListennning listener) { this.listener = listener; }

    /** Answers with a bid at the floor price: no auction server is asked. */
    public void bid() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (!MBridgeSDKFactory.getMBridgeSDK().isInitialized()) {
                listener.onFailed("SDK not initialized");
            } else if (unitId == null || unitId.isEmpty()) {
                listener.onFailed("unitId is empty");
            } else {
                listener.onSuccessed(new BidResponsed(floorPrice, placementId + "~" + unitId + "~" + UUID.randomUUID()));
            }
        });
    }
}
