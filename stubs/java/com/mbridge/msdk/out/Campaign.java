// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. No ad is fetched: loads complete with an empty
// placeholder once MBridgeSDK is initialized, and shows run the display callbacks.
package com.mbridge.msdk.out;

import android.graphics.drawable.Drawable;

public class Campaign {
    private String appName = "";
    private String appDesc = "";
    private String adCall = "";
    private String iconUrl = "";
    private String imageUrl = "";
    private double rating;
    private int videoLength;
    private Drawable iconDrawable;
    private Drawable bigDrawable;

    public String getAppName() { return appName; }

    public String getAppDesc() { return appDesc; }

    public String getAdCall() { return adCall; }

    public String getIconUrl() { return iconUrl; }

    public String getImageUrl() { return imageUrl; }

    public double getRating() { return rating; }

    public int getVideoLength() { return videoLength; }

    public Drawable getIconDrawable() { return iconDrawable; }

    public Drawable getBigDrawable() { return bigDrawable; }
}
