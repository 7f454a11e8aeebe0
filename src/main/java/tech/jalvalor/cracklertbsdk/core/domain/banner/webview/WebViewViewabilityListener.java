/*
 * Bridges a viewability monitor to a banner web view by forwarding the viewable signal to that
 * banner's ad listener.
 */
package tech.jalvalor.cracklertbsdk.core.domain.banner.webview;

import tech.jalvalor.cracklertbsdk.viewability.ViewabilityListener;

public final class WebViewViewabilityListener implements ViewabilityListener {

    public final BannerWebView bannerWebView;

    public WebViewViewabilityListener(BannerWebView bannerWebView) {
        this.bannerWebView = bannerWebView;
    }

    @Override
    public final void onViewable() {
        // The banner's listener may be unset, in which case the viewability signal is silently
        // dropped.
        if (bannerWebView.listener != null)
            bannerWebView.listener.onAdViewabilityGenerated();
    }
}
