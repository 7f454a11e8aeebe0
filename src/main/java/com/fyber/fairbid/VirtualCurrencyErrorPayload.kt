/*
 * Reports a virtual currency error as a VCS_ERROR ad action. toJson writes the error, server
 * message and currency id into a JSON object and returns it as a string.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.offerwall.VirtualCurrencyErrorResponse
import org.json.JSONObject

class VirtualCurrencyErrorPayload(
    private val error: VirtualCurrencyErrorResponse
) : AdAction(type = EventType.VCS_ERROR) {

    override fun toJson() = JSONObject().run {
        put("Error", error.error)
        put("ServerErrorMessage", error.serverErrorMessage)
        put("CurrencyId", error.currencyId)
    }.toString()

}
