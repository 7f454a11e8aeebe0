package tech.jalvalor.s14;

import com.google.android.gms.ads.MobileAds;

import tech.jalvalor.core_sdk.core.SdkCore;

public final class AdMobVersionLogger {

    /**
     * Mutates stringBuilder: the caller's prefix, then the MobileAds version, then suffix.
     */
    public static void appendVersionAndReport(StringBuilder stringBuilder, String suffix, SdkCore coreSdk, String errorMessage) {
        stringBuilder.append(MobileAds.getVersion());
        stringBuilder.append(suffix);
        coreSdk.reportSspException(errorMessage, stringBuilder.toString());
    }
}
