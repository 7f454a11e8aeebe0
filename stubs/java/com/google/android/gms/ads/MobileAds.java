// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads;

public class MobileAds {
    /** The version of the library this stand-in stands for. */
    public static VersionInfo getVersion() {
        return new VersionInfo(23, 6, 0);
    }
}
