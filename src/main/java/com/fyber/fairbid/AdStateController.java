package com.fyber.fairbid;

/**
 * Lifecycle contract: load the ad, check isReady before showing it, and release it when done.
 */
public interface AdStateController {
    /*
     * Load ad.
     */
    void load();

    /**
     * Checks if the ad is ready to be displayed.
     *
     * @return true if the ad is ready to be displayed, false otherwise.
     */
    boolean isReady();

    /**
     * Releases the controller.
     */
    void release();

    /*
     * Returns the elapsed time.
     */
    long getElapsedTime();
}
