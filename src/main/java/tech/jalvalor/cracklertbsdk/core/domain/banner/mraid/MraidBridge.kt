/*
 * Turns command strings of the form action?key=value&... into JavaScript calls on the page's mraid
 * object inside the owning WebView. handleCommand splits off the action and decodes the query with
 * parseQueryParams. It then passes a script to evaluateJs, which wraps the script in a try/catch
 * so page errors stay inside the page. Each step catches any Throwable and reports it through
 * BidManager.logError instead of throwing back to the caller.
 */
package tech.jalvalor.cracklertbsdk.core.domain.banner.mraid

import android.net.Uri
import android.webkit.WebView
import org.json.JSONObject
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager

internal class MraidBridge(
    private val webView: WebView
) {

    fun handleCommand(command: String) {
        try {
            // The limit of 2 keeps any later '?' inside the query. For example, "open?url=a?b"
            // gives action "open" and query "url=a?b".
            val parts = command.split("?", limit = 2)
            val action = parts.firstOrNull().orEmpty()
            val params = if (parts.size > 1) {
                parseQueryParams(parts[1])
            } else {
                emptyMap()
            }

            when (action) {
                "fireMraidReadyEvent" ->
                    evaluateJs("mraid.onReady()")

                "fireMraidErrorEvent" ->
                    evaluateJs("mraid.onError()")

                "fireMraidViewabilityChangeEvent" -> {
                    // Only the exact text "true" or "false" is accepted; anything else is sent as
                    // false.
                    params["isVisibleState"]?.let { isVisibleStateString ->
                        evaluateJs("mraid.onViewableChange(${isVisibleStateString.toBooleanStrictOrNull() ?: false});")
                    }
                }

                "fireMraidStateChangeEvent" -> {
                    params["newAdState"]?.let {
                        // JSONObject.quote turns the value into a quoted, escaped JS string
                        // literal, so quotes inside it do not end the argument.
                        evaluateJs("mraid.onStateChange(${JSONObject.quote(it)});")
                    }
                }

                "open" -> {
                    params["url"]?.let {
                        // With no url parameter nothing is sent, so a bare "open" command has no
                        // effect on the page.
                        evaluateJs("mraid.open(${JSONObject.quote(it)});")
                    }
                }

                else -> {
                    // Ignore unknown actions
                }
            }
        } catch (e: Throwable) {
            BidManager.logError(
                command,
                e.toString(),
                "HANDLE_MRAID_EXCEPTION"
            )
        }
    }

    fun evaluateJs(js: String) {
        try {
            // The inner catch swallows script errors in the page; the outer catch only covers
            // failures of the evaluateJavascript call itself.
            val wrapped = "javascript:try{$js}catch(e){}"
            webView.evaluateJavascript(wrapped, null)
        } catch (e: Throwable) {
            BidManager.logError(
                js,
                e.toString(),
                "INJECT_JS_EXCEPTION"
            )
        }
    }

    companion object {
        @JvmStatic
        fun parseQueryParams(query: String): Map<String, String> = try {
            query
                .split("&")
                .mapNotNull { part ->
                    val kv = part.split("=", limit = 2)
                    // Pieces without '=' are dropped. For duplicate keys, toMap keeps the last
                    // value.
                    if (kv.size == 2) {
                        Uri.decode(kv[0]) to Uri.decode(kv[1])
                    } else {
                        null
                    }
                }
                .toMap()
        } catch (e: Throwable) {
            BidManager.logError(
                query,
                e.toString(),
                "PARSE_QUERY_PARAMS_EXCEPTION"
            )
            emptyMap()
        }
    }
}
