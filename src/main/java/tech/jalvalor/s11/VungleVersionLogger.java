package tech.jalvalor.s11;

import com.vungle.ads.VungleAds;

import tech.jalvalor.core_sdk.core.SdkCore;

public final class VungleVersionLogger {

    /**
     * Mutates stringBuilder: the caller's prefix, then the Vungle SDK version, then suffix.
     */
    public static void appendVersionAndReport(VungleAds.Companion vungleAds, StringBuilder stringBuilder, String suffix, SdkCore coreSdk, String errorMessage) {
        stringBuilder.append(vungleAds.getSdkVersion());
        stringBuilder.append(suffix);
        coreSdk.reportSspException(errorMessage, stringBuilder.toString());
    }
}
