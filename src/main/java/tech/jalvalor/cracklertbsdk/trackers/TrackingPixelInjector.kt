/*
 * Fires the tracking URLs for one target inside a WebView by running JavaScript that adds hidden
 * image or script elements to the page body. The map is keyed first by target and then by tracking
 * type, and each entry holds a list of URLs.
 */
package tech.jalvalor.cracklertbsdk.trackers

import android.webkit.WebView
import org.json.JSONObject

internal object TrackingPixelInjector {
    fun fireTrackingUrls(
        webView: WebView,
        target: Int,
        map: Map<Int, Map<Int, List<String>>>
    ) {
        // A target missing from the map does nothing. Type 1 turns each URL into a 1x1 hidden
        // image, type 2 turns it into a script tag, and any other type is skipped.
        map[target]?.forEach { (trackingType, urls) ->
            urls.forEach { url ->
                // Quoted as a JavaScript string literal
                val quotedUrl = JSONObject.quote(url)
                val jsPixelCode = """
                        var img = document.createElement('img');
                        img.src = $quotedUrl;
                        img.width = 1;
                        img.height = 1;
                        img.style.display = "none";
                        document.body.appendChild(img);
                    """

                val jsCode = """
                        var script = document.createElement('script');
                        script.src = $quotedUrl;
                        script.type = "text/javascript";
                        document.body.appendChild(script);
                    """

                // Both snippets are built for every URL but only one is run, and the null callback
                // discards the script's result.
                when (trackingType) {
                    1 -> { // Pixel Tracker
                        webView.evaluateJavascript(jsPixelCode.trimIndent(), null)
                    }
                    2 -> { // JS Tracker
                        webView.evaluateJavascript(jsCode.trimIndent(), null)
                    }
                }
            }
        }
    }
}
