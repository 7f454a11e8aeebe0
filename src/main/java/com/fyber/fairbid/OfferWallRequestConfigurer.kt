/*
 * Marks every container request it configures as an offer wall, ignoring the request data.
 */
package com.fyber.fairbid

import com.fyber.ads.AdFormat

internal class OfferWallRequestConfigurer : ContainerRequestHandler {

    override fun configure(containerRequest: ContainerRequest, data: RequestData) {
        containerRequest.put("AD_FORMAT", AdFormat.OFFER_WALL)
    }

}
