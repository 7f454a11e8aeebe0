/*
 * Abstract hooks for an interstitial ad being shown, dismissed, or failing to show with an error
 * message.
 */
package one.cricket.app.ads;

public abstract class InterstitialAdFullScreenContentCallback {

    public abstract void onAdShown();

    public abstract void  onAdDismissed();

    public abstract void onAdFailedToShow(String error);
}
