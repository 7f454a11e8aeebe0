/*
 * Maps eight HyprMX SDK error constants by ordinal to case numbers 1 through 8, from no fill to
 * render failure, so an error can be switched on as an int; any other error constant reads 0.
 */
package com.fyber.fairbid;

import com.hyprmx.android.sdk.core.HyprMXErrors;

public abstract class HyprMXErrorSwitchMap {
    public static final int[] $SwitchMap$com$hyprmx$android$sdk$core$HyprMXErrors;

    static {
        int[] map = new int[HyprMXErrors.values().length];
        // Each lookup sits in its own try, so an error constant absent from the loaded SDK raises
        // NoSuchFieldError for that entry alone and the rest still fill.
        try {
            map[HyprMXErrors.NO_FILL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[HyprMXErrors.DISPLAY_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[HyprMXErrors.PLACEMENT_DOES_NOT_EXIST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[HyprMXErrors.SDK_NOT_INITIALIZED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[HyprMXErrors.AD_SIZE_NOT_SET.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[HyprMXErrors.PLACEMENT_NAME_NOT_SET.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[HyprMXErrors.INVALID_BANNER_PLACEMENT_NAME.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[HyprMXErrors.AD_FAILED_TO_RENDER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$hyprmx$android$sdk$core$HyprMXErrors = map;
    }
}
