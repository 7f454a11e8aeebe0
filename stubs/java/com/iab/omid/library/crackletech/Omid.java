// Stand-in for the partner build of the IAB Open Measurement SDK (com.iab.omid.library.crackletech), which no
// registry serves: called members only. It measures nothing and sends nothing; it keeps the session state the
// callers drive (activation, started/finished sessions, events) so their order can be checked.
package com.iab.omid.library.crackletech;

import android.content.Context;

public final class Omid {
    private static volatile boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static String getVersion() {
        return "1.5.2";
    }
}
