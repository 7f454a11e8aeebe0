package tech.jalvalor.s11;

import com.vungle.ads.VungleAds;

import tech.jalvalor.core_sdk.core.SdkCore;

public final class VungleVersionLogger {

    /**
     * Mutates stringBuilder: the caller's prefix, then the Vungle SDK version, then str.
     */
    public static void appendVersionAndReport(VungleAds.Companion $this$getSdkVersion, StringBuilder stringBuilder, String str, SdkCore coreSdk, String sspName) {
        stringBuilder.append($this$getSdkVersion.getSdkVersion());
        stringBuilder.append(str);
        coreSdk.reportSspException(sspName, stringBuilder.toString());
    }
}
