/*
 * Holds an auction reply's headers, JSON body and status code.
 */
package com.fyber.fairbid

import org.json.JSONObject

data class AuctionRequestResponse(
    val headers: Map<String?, List<String?>?>,
    val response: JSONObject,
    val statusCode: Int
)
