/*
 * Callbacks for an ad's whole lifecycle: load success, load failure with code and message, click,
 * display, and viewability.
 */
package tech.jalvalor.cracklertbsdk.listeners;

public interface AdListener2 {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode, String errorMessage);

    void onAdClicked();

    void onAdDisplayed();

    void onAdViewabilityGenerated();
}
