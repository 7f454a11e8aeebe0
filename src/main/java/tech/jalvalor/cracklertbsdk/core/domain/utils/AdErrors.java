/*
 * Shared, preset AdError instances with fixed numeric codes, so callers pass the same object for
 * each failure kind.
 */
package tech.jalvalor.cracklertbsdk.core.domain.utils;

import tech.jalvalor.cracklertbsdk.AdError;

public abstract class AdErrors {
    /**
     * Static fields are built in textual order, so code 0 exists before the static block and the
     * later codes run.
     */
    public static final AdError notInitializedError = new AdError(0, "SDK is not initialized");
    public static final AdError invalidRequestError = new AdError(1, "Invalid request");

    static {
        // The network error is constructed but never kept
        new AdError(2, "Network connection issue");
    }

    public static final AdError noFillError = new AdError(3, "No ads available");
    public static final AdError adSizeError = new AdError(4, "AdSizes have not been provided");
    public static final AdError internalError = new AdError(5, "Internal error");
}
