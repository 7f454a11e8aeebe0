// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";
    private static float appVolume = 1f;
    private static final java.util.List<android.webkit.WebView> webViews = new java.util.ArrayList<>();

    /** Completes at once on the main thread: there are no mediation adapters to start. */
    public static void initialize(android.content.Context context,
                                  com.google.android.gms.ads.initialization.OnInitializationCompleteListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationComplete(java.util.Collections::emptyMap);
        });
    }

    public static void initialize(android.content.Context context) {
        initialize(context, null);
    }

    public static void registerWebView(android.webkit.WebView webView) {
        webViews.add(webView);
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    /** The version of the library this stand-in stands for. */
    public static VersionInfo getVersion() {
        return new VersionInfo(23, 6, 0);
    }

    public static void setAppMuted(boolean muted) {
    }
}
