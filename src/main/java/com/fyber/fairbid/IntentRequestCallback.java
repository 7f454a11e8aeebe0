package com.fyber.fairbid;

import android.content.Intent;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.requesters.RequestCallback;

/**
 * A {@link ResponseHandlerBase} that will notify an {@link RequestCallback} of the inner status of
 * an operation.
 *
 */
public final class IntentRequestCallback extends ResponseHandlerBase {

    /**
     * Initializes a new instance of the {@link IntentRequestCallback} class.
     *
     * @param validResponses Classes passed on to the base handler.
     */
    public IntentRequestCallback(Class... validResponses) {
        super(validResponses);
    }

    /**
     * Errors are dropped, so the callback is never told when a request fails.
     */
    @Override
    public final void onError(VirtualCurrencyErrorResponse errorResponse) {
        // no-op
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(Object success) {
        // success must be an Intent and callback a RequestCallback; otherwise this throws
        // ClassCastException.
        Intent intent = (Intent) success;
        ((RequestCallback) callback).onAdAvailable(intent);
    }
}
