/*
 * Callback with empty default hooks for show, dismissal and show failure of a full-screen ad.
 */
package com.dordelor.ads.appopen;

public abstract class ParthFullScreenContentCallback {

    public void onAdDismissed(){

    }

    public void onAdShown(){

    }

    public void onAdFailedToShow(String error){

    }
}
