/*
 * Converts the outcomes of a virtual currency request into the offer wall's own response and error
 * types. Both error paths map the incoming error to an OfferWallError and pass it, with the
 * requested currency id, to the listener holder's notifyError. Success calls the held listener
 * directly and then reports an analytics event whose latency runs from the holder's request start
 * time.
 */
package com.fyber.fairbid

import com.fyber.currency.VirtualCurrencyErrorResponse
import com.fyber.currency.VirtualCurrencyResponse
import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencySuccessfulResponse
import com.fyber.requesters.RequestError
import com.fyber.requesters.VirtualCurrencyCallback

class VirtualCurrencyRequestCallback(
    val requestOptions: VirtualCurrencyRequestOptions,
    val listenerHolder: VirtualCurrencyListenerHolder
) : VirtualCurrencyCallback {

    override fun onError(response: VirtualCurrencyErrorResponse) {
        // Error types not listed here map to UNKNOWN_ERROR.
        val errorType = when (response.a()) {
            VirtualCurrencyErrorResponse.ErrorType.ERROR_INVALID_RESPONSE -> OfferWallError.INVALID_VIRTUAL_CURRENCY_RESPONSE
            VirtualCurrencyErrorResponse.ErrorType.ERROR_INVALID_RESPONSE_SIGNATURE -> OfferWallError.INVALID_VIRTUAL_CURRENCY_RESPONSE_SIGNATURE
            VirtualCurrencyErrorResponse.ErrorType.SERVER_RETURNED_ERROR -> OfferWallError.VIRTUAL_CURRENCY_SERVER_RETURNED_ERROR
            else -> OfferWallError.UNKNOWN_ERROR
        }

        // The error response carries the currency id from the request options, not one taken from
        // the failed response.
        listenerHolder.notifyError(
            com.fyber.fairbid.ads.offerwall.VirtualCurrencyErrorResponse(
                errorType,
                response.b(),
                requestOptions.currencyId
            )
        )
    }

    override fun onRequestError(requestError: RequestError?) {
        // A null requestError falls through to UNKNOWN_ERROR, and the a() value passed below is
        // then null too.
        val errorType = when (requestError) {
            RequestError.DEVICE_NOT_SUPPORTED -> OfferWallError.DEVICE_NOT_SUPPORTED
            RequestError.CONNECTION_ERROR -> OfferWallError.CONNECTION_ERROR
            RequestError.SDK_NOT_STARTED -> OfferWallError.SDK_NOT_STARTED
            RequestError.NULL_CONTEXT_REFERENCE -> OfferWallError.NULL_CONTEXT_REFERENCE
            RequestError.SECURITY_TOKEN_NOT_PROVIDED -> OfferWallError.SECURITY_TOKEN_NOT_PROVIDED
            else -> OfferWallError.UNKNOWN_ERROR
        }

        listenerHolder.notifyError(
            com.fyber.fairbid.ads.offerwall.VirtualCurrencyErrorResponse(
                errorType,
                requestError?.a(),
                requestOptions.currencyId
            )
        )
    }

    override fun onSuccess(response: VirtualCurrencyResponse) {
        val successResponse = VirtualCurrencySuccessfulResponse(
            response.deltaOfCoins,
            response.latestTransactionId,
            response.currencyId,
            response.currencyName,
            response.isDefault
        )

        // If the listener reference is empty, neither the callback nor the analytics event
        // happens.
        listenerHolder.listenerRef.get()?.let { listener ->
            listener.onVirtualCurrencySuccess(successResponse)

            // This is an unchecked cast, so any other reporter type throws ClassCastException
            // here, after the listener has already been notified.
            val reporter = listenerHolder.analyticsReporter as OfferWallAnalyticsReporter
            // For example, a request started at 1000 ms and answered at 1350 ms reports a latency
            // of 350.
            val latency = reporter.clockHelper.currentTimeMillis - listenerHolder.requestStartTime
            val event = reporter.eventFactory.createEvent(AnalyticsEventType.OFFER_WALL_VCS_REQUEST_SUCCESSFUL)
            event.customParameters.put("currency_id", successResponse.currencyId)
            event.customParameters.put("transaction_id", successResponse.latestTransactionId)
            event.customParameters.put("amount", successResponse.deltaOfCoins)
            event.customParameters.put("latency", latency)
            event.customParameters.put("is_default", successResponse.isDefault)
            EventSendingHelper.sendEvent(reporter.eventSender, event, "event", event, false)
        }
    }
}
