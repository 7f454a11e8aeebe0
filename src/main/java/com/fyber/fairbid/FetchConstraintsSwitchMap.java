/*
 * Maps each on-screen fetch constraint ordinal to a case number (full screen instance 1, banner
 * instance 2, all 3, none 4), so code can switch on an int.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen;

public abstract class FetchConstraintsSwitchMap {
    public static final int[] $SwitchMap$com$fyber$fairbid$mediation$abstr$FetchConstraintsWhileOnScreen;

    static {
        // Sized to the enum's constant count. A constant missing at run time throws
        // NoSuchFieldError, which is caught and leaves its slot at 0.
        int[] map = new int[FetchConstraintsWhileOnScreen.values().length];
        try {
            map[FetchConstraintsWhileOnScreen.FULL_SCREEN_INSTANCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[FetchConstraintsWhileOnScreen.BANNER_INSTANCE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[FetchConstraintsWhileOnScreen.ALL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[FetchConstraintsWhileOnScreen.NONE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$fyber$fairbid$mediation$abstr$FetchConstraintsWhileOnScreen = map;
    }
}
