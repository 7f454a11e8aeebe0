// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. No ad is fetched: loads complete with an empty
// placeholder once MBridgeSDK is initialized, and shows run the display callbacks.
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;
import com.mbridge.msdk.out.Campaign;

public class BaseMBMediaView extends FrameLayout {
    protected Campaign campaign;

    public BaseMBMediaView(Context context) {
        super(context);
    }

    public void setNativeAd(Campaign campaign) { this.campaign = campaign; }
}
