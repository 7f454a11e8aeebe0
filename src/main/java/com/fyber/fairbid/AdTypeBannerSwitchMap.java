/*
 * Maps the interstitial, rewarded and banner ad type ordinals to case numbers 1 to 3, so a switch
 * can branch on an int; any other ad type reads 0.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;

public abstract class AdTypeBannerSwitchMap {
    public static final int[] $SwitchMap$com$fyber$fairbid$internal$Constants$AdType;

    static {
        int[] map = new int[Constants.AdType.values().length];
        // Each lookup has its own try, so a constant missing at run time skips only its own entry.
        try {
            map[Constants.AdType.INTERSTITIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[Constants.AdType.REWARDED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[Constants.AdType.BANNER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$fyber$fairbid$internal$Constants$AdType = map;
    }
}
