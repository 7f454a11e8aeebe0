// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea:*), which no registry here serves:
// only the members the s5 adapters call. No ad is fetched: loads complete with an empty
// placeholder once MBridgeSDK is initialized, and shows run the display callbacks.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;

/** Shared by the stand-in handlers: runs a load on the main thread, succeeding once the SDK is initialized. */
final class PlaceholderLoader {
    private PlaceholderLoader() {}

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Returns null when a load may succeed, else the failure message. */
    static String check(String placementId, String unitId) {
        if (!MBridgeSDKFactory.getMBridgeSDK().isInitialized()) return "SDK not initialized";
        if (unitId == null || unitId.isEmpty()) return "unitId is empty";
        return null;
    }
}
