/*
 * Callbacks a web-view banner raises for clicks, display and viewability.
 */
package tech.jalvalor.cracklertbsdk.core.domain.banner.webview;

public interface WebViewAdListener {
    void onAdClicked();

    void onAdDisplayed();

    void onAdViewabilityGenerated();
}
