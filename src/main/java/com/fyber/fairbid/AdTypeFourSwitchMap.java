/*
 * Maps each ad type ordinal to a case number (interstitial 1, rewarded 2, banner 3, unknown 4), so
 * a switch can branch on an int; any other ad type reads 0.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;

public abstract class AdTypeFourSwitchMap {
    public static final int[] $SwitchMap$com$fyber$fairbid$internal$Constants$AdType;

    static {
        int[] map = new int[Constants.AdType.values().length];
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
        // Each entry is guarded on its own, so a constant missing at run time leaves only its own
        // slot at 0.
        try {
            map[Constants.AdType.UNKNOWN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$fyber$fairbid$internal$Constants$AdType = map;
    }
}
