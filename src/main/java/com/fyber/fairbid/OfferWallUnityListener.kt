/*
 * Forwards offer wall close, show and show-error callbacks to OfferWallUnityHelper as event
 * objects. A null placement id becomes an empty string for close and show. The error event
 * receives the nullable id unchanged.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.sdk.extensions.unity3d.OfferWallUnityHelper
import com.fyber.utils.FyberLogger

class OfferWallUnityListener : OfferWallListener {
    override fun onClose(placementId: String?) {
        FyberLogger.b("OfferWallUnityHelper", "onClose")
        val closeEvent = CloseEvent(placementId ?: "")
        OfferWallUnityHelper.sendMessage(closeEvent)
    }

    override fun onShow(placementId: String?) {
        FyberLogger.b("OfferWallUnityHelper", "onShow")
        val showAdAction = ShowAdAction(placementId ?: "")
        OfferWallUnityHelper.sendMessage(showAdAction)
    }

    override fun onShowError(placementId: String?, error: OfferWallError) {
        FyberLogger.m("OfferWallUnityHelper", "onShowError")
        val errorEvent = OfferWallErrorEvent(placementId, error)
        OfferWallUnityHelper.sendMessage(errorEvent)
    }
}
