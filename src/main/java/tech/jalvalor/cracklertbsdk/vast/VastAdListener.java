package tech.jalvalor.cracklertbsdk.vast;

import java.util.List;

/**
 * Callbacks for a VAST ad's lifecycle, from loading and tracking URLs through playback, clicks,
 * impression and viewability.
 */
public interface VastAdListener {

    void onAdLoaded();

    /**
     * The raw List carries no element type, so callers must know what each entry holds.
     */
    void onTrackingUrlsReceived(List urls);

    void onAdFailedToLoad(int code, String message);

    void onAdStarted();

    void onAdCompleted();

    void onAdSkipped();

    void onAdClicked();

    void onAdDisplayed();

    void onAdImpression();

    void onAdViewabilityGenerated();
}
