/*
 * Holds debug settings read from response headers: debug logging, whether to show the mediation
 * debug suite and its delay, and an AdMob test device id. fromHeaders derives them, and EMPTY
 * stands for a null or empty header map.
 */
package com.fyber.fairbid;

import android.text.TextUtils;

import com.fyber.fairbid.internal.Logger;

import java.util.List;
import java.util.Map;

public final class MediationDebugConfig {

    /**
     * Default for a null or empty header map: everything off, delay -1 and no test device id.
     */
    public final static MediationDebugConfig EMPTY = new MediationDebugConfig(false, false, -1, null);

    public final boolean debugLogging;
    public final boolean showMediationDebugSuite;
    public final int debugSuiteDelay;
    public final String admobTestDeviceId;

    public MediationDebugConfig(boolean debugLogging, boolean showMediationDebugSuite, int debugSuiteDelay, String admobTestDeviceId) {
        this.debugLogging = debugLogging;
        this.showMediationDebugSuite = showMediationDebugSuite;
        this.debugSuiteDelay = debugSuiteDelay;
        this.admobTestDeviceId = admobTestDeviceId;
    }

    public static MediationDebugConfig fromHeaders(Map<String, List<String>> headerFields) {
        if (headerFields == null || headerFields.isEmpty()) {
            return EMPTY;
        }

        // Only the key's presence counts; a "debugLogging" header with any value turns logging on.
        boolean debugLogging = headerFields.containsKey("debugLogging");

        // The suite flag and its delay share one header, so presence alone shows the suite. Only
        // the first value is parsed: "5" gives delay 5, while "abc" keeps -1 but the flag stays
        // true.
        boolean showMediationDebugSuite = headerFields.containsKey("showMediationDebugSuiteDelay");
        int debugSuiteDelay = -1;
        List<String> debugSuiteDelayHeaders = headerFields.get("showMediationDebugSuiteDelay");

        try {
            if (debugSuiteDelayHeaders != null && !debugSuiteDelayHeaders.isEmpty()) {
                debugSuiteDelay = Integer.parseInt(debugSuiteDelayHeaders.get(0));

                Logger.debug("showMediationDebugSuiteDelay header found, delaying debug suite by "
                        + debugSuiteDelay + " seconds");
            }
        } catch (NumberFormatException e) {
            Logger.debug("Invalid value for showMediationDebugSuiteDelay: "
                    + TextUtils.join(";", debugSuiteDelayHeaders));
        }

        String admobTestDeviceId = null;
        List<String> admobTestDeviceHeaders = headerFields.get("admobTestDeviceIds");

        if (admobTestDeviceHeaders != null && !admobTestDeviceHeaders.isEmpty()) {
            // Only the first listed id is kept.
            admobTestDeviceId = admobTestDeviceHeaders.get(0);

            Logger.debug("admobTestDeviceIds header found, adding test devices id " +
                    "for AdMob - " + admobTestDeviceId);
        }

        return new MediationDebugConfig(debugLogging, showMediationDebugSuite,
                debugSuiteDelay, admobTestDeviceId);
    }
}
