/*
 * Maps interstitial to case 1 and rewarded to case 2 by ordinal; every other ad type, banner
 * included, reads 0 and matches neither case number.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;

public abstract class AdTypeInterstitialRewardedSwitchMap {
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
        $SwitchMap$com$fyber$fairbid$internal$Constants$AdType = map;
    }
}
