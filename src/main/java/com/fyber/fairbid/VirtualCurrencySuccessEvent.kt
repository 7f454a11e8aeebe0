/*
 * Reports a successful virtual-currency response as a VCS_SUCCESS action, serialized as a JSON
 * object built from five fields of the response.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.offerwall.VirtualCurrencySuccessfulResponse

import org.json.JSONObject

class VirtualCurrencySuccessEvent(val response: VirtualCurrencySuccessfulResponse) :
    AdAction(EventType.VCS_SUCCESS) {
    override fun toJsonString() =
        JSONObject()
            .put("DeltaOfCoins", response.deltaOfCoins)
            .put("LatestTransactionId", response.latestTransactionId)
            .put("CurrencyId", response.currencyId)
            .put("CurrencyName", response.currencyName)
            .put("IsDefault", response.isDefault).toString()
}
