// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. The bid handler loads and shows as its plain twin does;
// the bid token is not read (no ad is fetched).
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler extends MBRewardVideoHandler {
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void loadFromBid(String token) { startLoad(); }

    public boolean isBidReady() { return ready; }

    public void showFromBid() { startShow(); }
}
