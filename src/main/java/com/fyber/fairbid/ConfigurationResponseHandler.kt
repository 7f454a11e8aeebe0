/*
 * Completes the given future with a configuration map holding only a "one_dt_id" entry. It does
 * this on error as well as on success, so a caller waiting on the future is not left pending after
 * a failed request.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler
import com.fyber.fairbid.internal.Utils
import com.fyber.utils.FyberLogger
import org.json.JSONObject

internal class ConfigurationResponseHandler(
    private val future: SettableFuture<ChainedValueMap>
) : JsonObjectResponseHandler {

    override fun onError(
        statusCode: Int,
        headers: Map<*, *>,
        response: JSONObject?,
        errorMessage: String?
    ) {
        ("Something went wrong with the offerwall configuration response:\n" +
                "                            Status code: $statusCode\n" +
                "                            Error message:$errorMessage\n" +
                "                            Server response:\n" +
                "                            ${Utils.safeJsonPrettyPrint(response)}").trimIndent().also {
            FyberLogger.c("ConfigurationRequester", it)
        }
        // The entry comes from optJSONObject on a new, empty JSONObject, which returns null, so on
        // error the config is always built from null.
        future.set(
            ConfigurationMapImpl().apply {
                put(
                    "one_dt_id",
                    OneDtIdConfig(JSONObject().optJSONObject("one_dt_id"))
                )
            }
        )
    }

    override fun onSuccess(statusCode: Int, headers: Map<*, *>, response: JSONObject?) {
        val configurationMap = ConfigurationMapImpl()
        // A null response is treated as an empty object. A missing or non-object "one_dt_id"
        // passes null to the config, as on the error path.
        val oneDtIdJsonObject = (response ?: JSONObject()).optJSONObject("one_dt_id")
        configurationMap.put("one_dt_id", OneDtIdConfig(oneDtIdJsonObject))
        future.set(configurationMap)
    }
}
