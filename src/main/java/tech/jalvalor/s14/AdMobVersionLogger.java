package tech.jalvalor.s14;

import com.google.android.gms.ads.MobileAds;

import tech.jalvalor.core_sdk.core.SdkCore;

public final class AdMobVersionLogger {

    /**
     * Mutates stringBuilder: the caller's prefix, then the MobileAds version, then str.
     */
    public static void appendVersionAndReport(StringBuilder stringBuilder, String str, SdkCore coreSdk, String sspName) {
        stringBuilder.append(MobileAds.getVersion());
        stringBuilder.append(str);
        coreSdk.reportSspException(sspName, stringBuilder.toString());
    }
}
