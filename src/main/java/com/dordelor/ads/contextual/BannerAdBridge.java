package com.dordelor.ads.contextual;

/**
 * Bridge between the host app and a banner ad; subclasses override the callbacks they need.
 */
public  abstract class BannerAdBridge {

    /**
     * Both callbacks are no-ops by default, so overriding either is optional.
     */
    public void onClick() {
    }

    public void onDismiss() {
    }

}
