// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads;

public class MobileAds {
    /** The version of the library this stand-in stands for. */
    public static VersionInfo getVersion() {
        return new VersionInfo(23, 6, 0);
    }

    /** Starts the SDK: the stand-in has no adapter to start and reports at once. */
    public static void initialize(android.content.Context context,
                                  com.google.android.gms.ads.initialization.OnInitializationCompleteListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new com.google.android.gms.ads.initialization.InitializationStatus() {
                }));
    }

    public static void setAppMuted(boolean muted) {
    }
}
