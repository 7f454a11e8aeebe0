/*
 * Base class with one empty onAdEvent hook for subclasses to override.
 */
package com.dordelor.ads.banner;

public abstract class BannerAdBridge {

    public void onAdEvent() {

    }
}
