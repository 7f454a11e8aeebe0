// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. No ad is fetched: loads complete with an empty
// placeholder once MBridgeSDK is initialized, and shows run the display callbacks.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {
    private final String price;
    private final String bidToken;
    private boolean noticed;

    public BidResponsed(String price, String bidToken) {
        this.price = price;
        this.bidToken = bidToken;
    }

    public String getPrice() { return price; }

    public String getBidToken() { return bidToken; }

    public void sendWinNotice(Context context) { noticed = true; }

    public void sendLossNotice(Context context, BidLossCode code) { noticed = true; }
}
