/*
 * Relays offer-wall virtual currency results to Unity. Success and error responses are each logged
 * under TAG, then wrapped in their own event type. OfferWallUnityHelper.sendMessage then passes
 * each wrapped event on.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.offerwall.VirtualCurrencyErrorResponse
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyListener
import com.fyber.fairbid.ads.offerwall.VirtualCurrencySuccessfulResponse
import com.fyber.fairbid.sdk.extensions.unity3d.OfferWallUnityHelper
import com.fyber.utils.FyberLogger

internal class OfferWallUnityVirtualCurrencyListener : VirtualCurrencyListener {

    override fun onVirtualCurrencySuccess(response: VirtualCurrencySuccessfulResponse) {
        FyberLogger.debug(
            TAG, "onVirtualCurrencySuccess"
        )

        OfferWallUnityHelper.sendMessage(VirtualCurrencySuccessEvent(response))
    }

    override fun onVirtualCurrencyError(error: VirtualCurrencyErrorResponse) {
        FyberLogger.error(
            TAG, "onVirtualCurrencyError"
        )
        val payload = VirtualCurrencyErrorPayload(error)
        OfferWallUnityHelper.sendMessage(payload)
    }

    private companion object {
        /**
         * Both callbacks log under this tag.
         */
        const val TAG: String = "OfferWallUnityHelper"
    }
}
