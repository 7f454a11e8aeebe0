package tech.jalvalor.cracklertbsdk.vast;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Chrome client for VAST web views; the one method it overrides keeps the default console-message
 * handling.
 */
public final class VastWebChromeClient extends WebChromeClient {

    public VastWebChromeClient() {
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }
}
